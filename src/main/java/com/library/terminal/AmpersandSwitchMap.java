/*
 * Holds one string per Keys constant. The constructor seeds every key: card with sixteen zeros,
 * aid with fourteen zeros, timeout with "0", and the rest with empty strings. Because of this,
 * getValue never returns null for a Keys constant.
 */
package com.library.terminal;

import java.util.HashMap;
import java.util.Map;

public class AmpersandSwitchMap {

    public enum Keys {

        mid,
        tid,
        card,
        txnDT,
        stan,
        mti,
        nii,
        schemeId,
        aid,
        invNo,
        batchNo,
        payload,
        txnType,
        txnCurrency,
        txnAmount,
        bankCode,
        hostKey,

        url,

        timeout
    };

    private Map<Keys, String> value = new HashMap<Keys, String>();

    public AmpersandSwitchMap() {

        for (Keys key : Keys.values()) {
            if(key == Keys.card)
                value.put(key, "0000000000000000");
            else if (key == Keys.aid)
                value.put(key, "00000000000000");
            else if (key == Keys.timeout)
                value.put(key,"0");
            else
                value.put(key, "");
        }
    }

    /**
     * Empty input is ignored, so a stored value can't be cleared back to empty. Callers test
     * isEmpty to see whether a key is still unset.
     */
    public void setValue(Keys key, String input) {
        if(!input.isEmpty())
            value.put(key, input);
    }

    public String getValue(Keys key) {
        return value.get(key);
    }

}

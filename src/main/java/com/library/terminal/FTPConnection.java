/*
 * Wraps an Apache Commons Net FTP client for one session. connect creates the client, logs in, and
 * sets binary type and active or passive mode. The transfer and listing methods then use that
 * client, and disconnect logs out and clears it. Those methods use the client without a null
 * check, so connect must succeed first. Errors are printed and reported as false or null.
 */
package com.library.terminal;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class FTPConnection {
	private String host;
	private int port;
	private String userName;
	private String password;
	private FTPClient ftp = null;
	/**
	 * Timeout in milliseconds for opening the control connection.
	 */
	private int connectionTimeout = 5000;
	/**
	 * A value above zero selects active mode; zero or below, the default, selects passive mode.
	 */
	private int mode;

	public FTPConnection(String host, int port, String userName, String password) {
		this.host = host;
		this.port = port;
		this.userName = userName;
		this.password = password;
		this.mode = 0;
	}

	public FTPConnection(String host, int port, String userName, String password, int mode) {
		this.host = host;
		this.port = port;
		this.userName = userName;
		this.password = password;
		this.mode = mode;
	}

	public FTPConnection(String host, int port, String userName, String password, int mode, int timeout) {
		this.host = host;
		this.port = port;
		this.userName = userName;
		this.password = password;
		this.mode = mode;
		this.connectionTimeout = timeout;
	}

	public boolean connect() {
		try {
			ftp = new FTPClient();
			ftp.setConnectTimeout(connectionTimeout);
			ftp.connect(host, port);// Connect ftp server
			int reply = ftp.getReplyCode(); // check success
			// A reply outside 2xx is treated as a refusal. The client is closed and cleared so
			// that a later disconnect finds no session.
			if (!FTPReply.isPositiveCompletion(reply)) {
				ftp.disconnect();
				ftp = null;
				return false;
			}
			// A refused login closes and clears the client as well.
			if (!ftp.login(userName, password)) { // login ftp server
				ftp.disconnect();
				ftp = null;
				return false;
			}
			// Binary type is set after login so files travel byte for byte.
			ftp.setFileType(FTP.BINARY_FILE_TYPE);
			if (mode > 0) {
				ftp.enterLocalActiveMode();
			} else {
				ftp.enterLocalPassiveMode();
			}
			System.out.println("FTP was connected with " + host + ":" + port + "(url:port)");
			return true;
		} catch (SocketException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

	}

	public boolean downloadFile(String source, String destination) {
		// The local file is created or truncated before the transfer starts, even when the
		// transfer then fails.
		try (FileOutputStream fos = new FileOutputStream(destination)) {
			// Returns false when the server refuses the transfer or an IOException is thrown.
			return ftp.retrieveFile(source, fos);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public String[] listFiles(String directory) {
		try {
			// Each name is also printed. An IOException gives null, not an empty array.
			FTPFile[] files = ftp.listFiles(directory);
			String[] output = new String[files.length];
			for (int j = 0; j < files.length; j++) {
				output[j] = files[j].getName();
				System.out.println(output[j]);
			}
			return output;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public boolean uploadFile(String localFileFullName, String fileName, String hostDir) {
		try (InputStream input = new FileInputStream(new File(localFileFullName))) {
			// hostDir is joined directly, so it must end with a separator, for example "/in/" +
			// "a.txt". Returns false when the server refuses the transfer.
			return ftp.storeFile(hostDir + fileName, input);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Returns true when there is no client or it is not connected. If logout or disconnect throws
	 * an IOException, the client is kept and false is returned.
	 */
	public boolean disconnect() {
		if (ftp != null) {
			if (ftp.isConnected()) {
				try {
					ftp.logout();
					ftp.disconnect();
					ftp = null;
					System.out.println("FTP was disconnected");
					return true;
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
			} else {
				return true;
			}

		} else {
			return true;
		}

	}

}

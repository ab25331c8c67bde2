/*
 * Runs FTPConnection against an in-memory FTP server on loopback. It logs in, lists a folder,
 * uploads 3000 bytes and lists again. It then downloads the file and compares it byte for byte.
 * Finally it checks the false results for a missing file, a missing directory, a wrong password
 * and a port with no listener. disconnect is expected to return true even on a second call.
 */
package com.library.terminal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;

public class FTPConnectionTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void uploadedFileListsAndDownloadsUnchanged() throws Exception {
        FakeFtpServer server = new FakeFtpServer() {
            {
                // Binds the fake server to loopback only. Port 0 lets the OS pick a free port,
                // which is read back with getServerControlPort.
                serverSocketFactory = port -> new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
            }
        };
        server.setServerControlPort(0);
        // The account's home is /in, which the fake file system must contain before start.
        server.addUserAccount(new UserAccount("terminal", "secret", "/in"));
        UnixFakeFileSystem files = new UnixFakeFileSystem();
        files.add(new DirectoryEntry("/in"));
        files.add(new FileEntry("/in/params.txt", "TID00001"));
        server.setFileSystem(files);
        server.start();
        try {
            FTPConnection ftp = new FTPConnection("127.0.0.1", server.getServerControlPort(), "terminal", "secret");
            assertTrue(ftp.connect());
            assertArrayEquals(new String[]{"params.txt"}, ftp.listFiles("/in"));

            File local = folder.newFile("batch.bin");
            byte[] data = new byte[3000];
            for (int j = 0; j < data.length; j++) {
                // j*7 cast to byte covers all 256 byte values, because 7 and 256 share no factor.
                // Any transfer that altered bytes would therefore fail the comparison.
                data[j] = (byte) (j * 7);
            }
            Files.write(local.toPath(), data);
            assertTrue(ftp.uploadFile(local.getPath(), "batch.bin", "/in/"));
            String[] listed = ftp.listFiles("/in");
            Arrays.sort(listed);
            assertArrayEquals(new String[]{"batch.bin", "params.txt"}, listed);

            File back = new File(folder.getRoot(), "back.bin");
            assertTrue(ftp.downloadFile("/in/batch.bin", back.getPath()));
            assertArrayEquals(data, Files.readAllBytes(back.toPath()));
            assertFalse(ftp.downloadFile("/in/missing.bin", back.getPath()));
            // /out/ does not exist on the fake server, so the upload returns false.
            assertFalse(ftp.uploadFile(local.getPath(), "batch.bin", "/out/"));
            assertTrue(ftp.disconnect());
            assertTrue(ftp.disconnect());
            assertFalse(new FTPConnection("127.0.0.1", server.getServerControlPort(), "terminal", "wrong").connect());
        } finally {
            server.stop();
        }
        // This check runs after the server stops, against a port with no listener.
        assertFalse(new FTPConnection("127.0.0.1", HttpConnectionTest.closedPort(), "terminal", "secret", 0, 1000).connect());
    }
}

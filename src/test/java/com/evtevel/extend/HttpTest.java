/*
 * Robolectric tests of the transfer code against a local test server. Download must write the
 * served bytes and report progress, and upload must send a file in ranged multipart requests and
 * resume from a saved position after a cancel. MapFile must store hidden values and read damage as
 * empty, and the URL, hex, MD5 and file-name helpers must give fixed answers. Files go under the
 * test app's files folder, and random data is seeded by its size, so each run sends the same
 * bytes.
 */
package com.evtevel.extend;

import com.zallarix.pocketpet.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HttpTest {
    /**
     * The bytes that follow each request's file part; received cuts the part there.
     */
    private static final byte[] TAIL = "\r\n-----------------------------7da32cc300f0\r\n".getBytes(StandardCharsets.US_ASCII);

    private static byte[] randomBytes(int size) {
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        return data;
    }

    private static File dir(String name) {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        dir.mkdirs();
        return dir;
    }

    @Test
    public void downloadSavesTheServedBytes() throws IOException {
        byte[] served = randomBytes(100000);
        File saved = new File(dir("dl"), "pet.pak");
        final List<int[]> progress = new ArrayList<int[]>();
        // Every progress call is kept as a (position, length) pair.
        OnHttpProcess record = (pos, length) -> progress.add(new int[] { pos, length });
        try (LocalServer server = new LocalServer(served)) {
            assertTrue(CCHttp.downLoad(server.url("/files/pet.pak"), saved.getPath(), record, 5000));
        }
        assertArrayEquals(served, Files.readAllBytes(saved.toPath()));
        int[] last = progress.get(progress.size() - 1);
        // The last call reports the full size as both position and length.
        assertEquals(served.length, last[0]);
        assertEquals(served.length, last[1]);
        // When no server is there, downLoad returns false; a null listener is accepted.
        assertFalse(CCHttp.downLoad(LocalServer.closedUrl("/files/pet.pak"), saved.getPath(), null, 5000));
    }

    /** The file part of each upload request, at the offset its range names. */
    private static byte[] received(LocalServer server, String keyName, String key, int total) {
        byte[] whole = new byte[total];
        for (LocalServer.Request request : server.requests) {
            String query = request.query;
            assertTrue(query, query.startsWith("uid=7&key=" + key + "&range="));
            // Reduces the query to "start end" from its range, and only matches when total is the
            // file's size.
            String[] range = query.replaceAll(".*&range=(\\d+)-(\\d+)&total=" + total + "$", "$1 $2").split(" ");
            // ISO-8859-1 maps each byte to one char, so string indexes are byte offsets into
            // request.body.
            String body = new String(request.body, StandardCharsets.ISO_8859_1);
            assertTrue(body.contains("filename=\"" + keyName + "\""));
            // The file part begins after the blank line that ends the part's headers.
            int start = body.indexOf("\r\n\r\n") + 4;
            int end = body.lastIndexOf(new String(TAIL, StandardCharsets.ISO_8859_1));
            int from = Integer.parseInt(range[0]);
            // Each part's length must equal the width of its range.
            assertEquals(Integer.parseInt(range[1]) - from, end - start);
            System.arraycopy(request.body, start, whole, from, end - start);
        }
        return whole;
    }

    @Test
    public void uploadSendsTheFileInRangesAndResumesAfterACancel() throws Exception {
        File audio = new File(dir("voice"), "rec1.amr");
        byte[] data = randomBytes(300000);
        Files.write(audio.toPath(), data);
        String tmp = dir("tmp").getPath() + "/";
        HttpUpLoadInfo info = new HttpUpLoadInfo(7, 1, HttpUpLoadInfo.UPLOAD_MODE_SINGLE, audio.getPath(), tmp);
        File record = new File(tmp + "rec1.amr.tmp");
        try (LocalServer server = new LocalServer("ok")) {
            String url = server.url("/upload?uid=7");
            // The key expected in every query: md5Str of the URL plus "==" and the size, taken as
            // GBK bytes.
            String key = CCMD5.md5Str((url + "==300000").getBytes("GBK"));
            final int[] calls = new int[1];
            // The listener says yes on calls 1 and 2 and no on call 3. So two requests go out
            // before the cancel, and the record keeps rangST 131072, which is two ranges of 65536.
            assertEquals("1104,", CCHttp.uploadAudio(url, true, true, info, (pos, length) -> ++calls[0] < 3, 5000));
            assertEquals(2, server.requests.size());
            assertEquals("131072", new MapFile(tmp, "rec1.amr.tmp").getValue("rangST"));

            assertEquals("ok", CCHttp.uploadAudio(url, true, true, info, null, 5000));
            // The resumed upload begins at the saved start: ranges 131072-196608, 196608-262144
            // and 262144-300000 add three requests, for five in all.
            assertTrue(server.requests.get(2).query.contains("&range=131072-196608&"));
            assertEquals(5, server.requests.size());
            assertArrayEquals(data, received(server, FileMgr.returnAudioFileName(audio.getPath()), key, 300000));
            // The record file is removed once the upload completes.
            assertFalse(record.exists());
        }
        audio.delete();
        assertEquals("1101,", CCHttp.uploadAudio(LocalServer.closedUrl("/upload?uid=7"), true, true, info, null, 5000));
    }

    @Test
    public void mapFileKeepsValuesHiddenAndReadsDamageAsEmpty() throws IOException {
        String path = dir("map").getPath() + "/";
        MapFile map = new MapFile(path, "state.tmp");
        assertTrue(map.isEmptyFile());
        // The reread after insertValueAndSave also finds the value set before it by insertValue.
        map.insertValue("rangST", "4096");
        map.insertValueAndSave("owner", "Bobo");
        MapFile again = new MapFile(path + "state.tmp");
        assertFalse(again.isEmptyFile());
        assertEquals("4096", again.getValue("rangST"));
        assertEquals("Bobo", again.getValue("owner"));
        assertNull(again.getValue("missing"));
        String stored = new String(Files.readAllBytes(new File(path, "state.tmp").toPath()), StandardCharsets.UTF_8);
        // Neither the key nor the value appears as plain text in the stored file.
        assertFalse(stored.contains("rangST") || stored.contains("Bobo"));

        // Text that does not parse as a map file is read as an empty map, without an exception.
        Files.write(new File(path, "state.tmp").toPath(), "0badc0ffee".getBytes(StandardCharsets.UTF_8));
        MapFile damaged = new MapFile(path, "state.tmp");
        assertTrue(damaged.isEmptyFile());
        assertNull(damaged.getValue("rangST"));
        damaged.deleteSelf();
        assertFalse(new File(path, "state.tmp").exists());
    }

    @Test
    public void helpersTheJobsRestOn() throws IOException {
        assertEquals("http://127.0.0.1/pets/a+b.png?name=Bo+Bo&id=7",
                CCURLEncoder.encode("127.0.0.1/pets/a b.png?name=Bo Bo&id=7"));
        assertEquals("http://127.0.0.1:8080/x", CCURLEncoder.encode("http://127.0.0.1:8080/x"));
        assertEquals("https://127.0.0.1/x", CCURLEncoder.encode("https://127.0.0.1/x"));
        assertEquals("", CCURLEncoder.encode("http://127.0.0.1:port/x"));

        // Odd-length hex is read with an implied leading zero.
        assertEquals("0a0bff", ByteConverter.byteArrToHexString(ByteConverter.hexStringToByte("a0bff")));
        assertEquals("c4ca4238a0b923820dcc509a6f75849b", CCMD5.md5("1"));
        // md5Str keeps the middle sixteen hex chars of the digest, positions 8 to 23, as the
        // md5("1") line above shows.
        assertEquals("a0b923820dcc509a", CCMD5.md5Str("1".getBytes("UTF-8")));

        // md5("27") is 02e74f10e0327ad868d138f2b4fdd6f0: its leading zero counts
        File one = new File(dir("md5"), "one.txt");
        Files.write(one.toPath(), "27".getBytes(StandardCharsets.UTF_8));
        // The audio name is Base64 of the middle sixteen chars of the file's MD5, plus ".mdya".
        assertEquals(java.util.Base64.getEncoder().encodeToString("e0327ad868d138f2".getBytes("UTF-8")) + ".mdya",
                FileMgr.returnAudioFileName(one.getPath()));
        // A missing file gives null from both helpers.
        assertNull(FileMgr.returnAudioFileName(one.getPath() + ".gone"));
        assertNull(CCMD5.getFileMD5(new File(one.getPath() + ".gone")));
    }
}

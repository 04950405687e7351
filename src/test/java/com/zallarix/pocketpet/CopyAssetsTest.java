/*
 * Checks the first-run copy of the app's assets into Cocos2dxHelper.sResourcePath, and the indexed
 * project strings. checkNeedCopyAssets gates the copy: true before it, false after, and true again
 * once paklist.ini is removed. copyAssetsToDir must return the byte total of every regular file
 * under src/main/assets, report nativeCopyAssetsComplete, agree with sCopiedBytes, leave
 * byte-identical copies and clear the update directory.
 */
package com.zallarix.pocketpet;

import org.evtevel.lib.Cocos2dxHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CopyAssetsTest {
    private static final Path ASSETS = Paths.get("src/main/assets");

    @Test
    public void firstRunCopiesEveryListedAsset() throws IOException {
        Engine.launch();
        String dir = Cocos2dxHelper.sResourcePath;
        // Paths below are built by string concatenation, so the directory must end with a slash.
        assertTrue(dir.endsWith("/"));
        assertTrue(GameActivity.checkNeedCopyAssets());
        // A leftover file in the update directory shows that a copy clears it.
        File staleUpdate = new File(dir + Constants.APP_RES_UPDATE_PATH + "/old.pak");
        staleUpdate.getParentFile().mkdirs();
        staleUpdate.createNewFile();

        long expected = 0;
        try (Stream<Path> files = Files.walk(ASSETS)) {
            // The cast turns the stream's iterator method into an Iterable so a plain for-each can
            // sum the file sizes.
            for (Path p : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                expected += Files.size(p);
            }
        }
        long total = GameActivity.copyAssetsToDir(dir);
        assertEquals(expected, total);
        Engine.waitFor("nativeCopyAssetsComplete()");
        assertEquals(total, Cocos2dxHelper.sCopiedBytes);
        try (Stream<Path> files = Files.walk(ASSETS)) {
            for (Path p : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                Path copy = Paths.get(dir, ASSETS.relativize(p).toString());
                assertArrayEquals(p.toString(), Files.readAllBytes(p), Files.readAllBytes(copy));
            }
        }
        assertFalse(staleUpdate.exists());
        assertFalse(GameActivity.checkNeedCopyAssets());

        // Removing paklist.ini is enough to make a copy needed again.
        new File(dir + "paklist.ini").delete();
        assertTrue(GameActivity.checkNeedCopyAssets());
    }

    @Test
    public void projectStrings() {
        Engine.launch();
        assertEquals("Pocket Pet", GameActivity.getProjectString(0));
        assertEquals("Preparing the game's data…", GameActivity.getProjectString(1));
        assertEquals("Restoring the game's data…", GameActivity.getProjectString(2));
        // An index past the three defined strings yields an empty string.
        assertEquals("", GameActivity.getProjectString(3));
    }
}

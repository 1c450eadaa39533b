/*
 * Writes three settings XML files into temporary folders: the saved file, a module default file
 * and the common default file. It then checks the order in which ConfigDataDelegate.getSettings
 * falls back across them, and that getDefSettings skips the saved file.
 */
package com.elmeno.uhf.lib.data;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class ConfigDataDelegateTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Wraps the params in a Settings root with one item named K, so the files differ only in which
     * params they hold.
     */
    private static void write(File file, String params) throws IOException {
        try (FileWriter w = new FileWriter(file)) {
            w.write("<?xml version=\"1.0\" encoding=\"utf-8\"?><Settings><item name=\"K\">" + params
                    + "</item></Settings>");
        }
    }

    @Test
    public void lookupGoesSavedThenModuleDefaultThenCommonDefaultThenDefaultValue() throws IOException {
        File saveDir = tmp.newFolder("save");
        File defDir = tmp.newFolder("defaults");
        // p1 is in all three files, p2 in the module and common defaults, p3 only in the common
        // defaults and p4 in none, so each assertion stops at a different level.
        write(new File(saveDir, "M.xml"), "<param name=\"p1\">s1</param>");
        write(new File(defDir, "M.xml"), "<param name=\"p1\">m1</param><param name=\"p2\">m2</param>");
        // The common defaults sit in the default folder under the fixed file name, beside the
        // module file.
        write(new File(defDir, ConfigDataDelegate.DEFAULT_UHF_COMMON_SETTINGS_FILE_NAME),
                "<param name=\"p1\">c1</param><param name=\"p2\">c2</param><param name=\"p3\">c3</param>");
        // The arguments are the save folder and file, then the default folder and the module file
        // name.
        ConfigDataDelegate delegate = new ConfigDataDelegate(RuntimeEnvironment.getApplication(),
                saveDir.getAbsolutePath(), "M.xml", defDir.getAbsolutePath(), "M.xml");

        assertEquals("s1", delegate.getSettings("K", "p1", "d"));
        assertEquals("m2", delegate.getSettings("K", "p2", "d"));
        assertEquals("c3", delegate.getSettings("K", "p3", "d"));
        assertEquals("d", delegate.getSettings("K", "p4", "d"));
        // The saved s1 is passed over and the module default m1 wins.
        assertEquals("m1", delegate.getDefSettings("K", "p1", "d"));
    }
}

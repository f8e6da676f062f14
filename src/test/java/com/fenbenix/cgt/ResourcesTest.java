/*
 * Scans every Java source under src/main/java except R.java for references of the form
 * R.type.name. Each distinct reference is read as an int from the matching nested class of the
 * app's R. The packaged Resources are then asked which type and entry name that id has. Mismatches
 * and unknown ids are collected, so one run lists every bad constant rather than stopping at the
 * first.
 */
package com.fenbenix.cgt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import com.fenbenix.peoplecg.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The hand-kept R and the packaged resources agree: every constant the code uses is there, under its type and name. */
@RunWith(AppTestRunner.class)
public class ResourcesTest {

    @Test
    public void everyConstantTheCodeUsesResolvesToItsTypeAndName() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        TreeSet<String> used = new TreeSet<String>();
        // The lookbehind rejects a word character or dot just before R, so android.R.id.x or
        // MyR.id.x are not counted. Only the listed resource types match.
        Pattern ref = Pattern.compile("(?<![\\w.])R\\.(anim|attr|color|dimen|drawable|id|layout|string|style|array)\\.(\\w+)");
        for (File source : javaFiles(new File("src/main/java"), new ArrayList<File>())) {
            Matcher m = ref.matcher(new String(Files.readAllBytes(source.toPath()), StandardCharsets.UTF_8));
            while (m.find()) {
                // Keys look like layout/titlebar. The TreeSet drops repeats and sorts them, so the
                // wrong list comes out in a fixed order.
                used.add(m.group(1) + "/" + m.group(2));
            }
        }
        // Guards against a pattern or source path that matches too little for the check to prove
        // anything.
        assertTrue(used.size() > 200);
        List<String> wrong = new ArrayList<String>();
        for (String name : used) {
            String type = name.substring(0, name.indexOf('/'));
            // A name found in the sources but missing from R throws NoSuchFieldException here,
            // which ends the test at once instead of adding to the list.
            Field field = Class.forName(R.class.getName() + "$" + type).getField(name.substring(type.length() + 1));
            int id = field.getInt(null);
            try {
                // Both parts are compared: an id that resolves to another type or entry means R's
                // number and the packaged table disagree.
                if (!type.equals(res.getResourceTypeName(id)) || !field.getName().equals(res.getResourceEntryName(id))) {
                    wrong.add(name + " is " + res.getResourceName(id));
                }
            } catch (Resources.NotFoundException e) {
                wrong.add(name + " is not packaged");
            }
        }
        // Comparing against an empty list puts every wrong entry in the failure message.
        assertEquals(new ArrayList<String>(), wrong);
    }

    private static List<File> javaFiles(File dir, List<File> into) {
        for (File f : dir.listFiles()) {
            if (f.isDirectory()) {
                javaFiles(f, into);
            } else if (f.getName().endsWith(".java") && !f.getName().equals("R.java")) {
                into.add(f);
            }
        }
        return into;
    }
}

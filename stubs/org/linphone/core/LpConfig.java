/* Stand-in of the SIP engine (can't be had here): the core's settings, kept in a properties file. */
package org.linphone.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class LpConfig {
    private final Properties values = new Properties();
    private final String path;

    LpConfig(String path) {
        this.path = path;
        if (path != null && new File(path).exists()) {
            try (InputStream in = new FileInputStream(path)) {
                values.load(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public String getString(String section, String key, String defaultValue) {
        // Keys are flattened to section.key in a properties file, not kept in the engine's
        // INI-style sections.
        return values.getProperty(section + "." + key, defaultValue);
    }

    public void setString(String section, String key, String value) {
        if (value == null) {
            values.remove(section + "." + key);
        } else {
            values.setProperty(section + "." + key, value);
        }
        // This stub writes the file on every set; the real engine writes it only on sync().
        sync();
    }

    public boolean getBool(String section, String key, boolean defaultValue) {
        return Boolean.parseBoolean(getString(section, key, String.valueOf(defaultValue)));
    }

    public void setBool(String section, String key, boolean value) {
        setString(section, key, String.valueOf(value));
    }

    public int getInt(String section, String key, int defaultValue) {
        return Integer.parseInt(getString(section, key, String.valueOf(defaultValue)));
    }

    public void setInt(String section, String key, int value) {
        setString(section, key, String.valueOf(value));
    }

    void removeSection(String section) {
        values.keySet().removeIf(k -> ((String) k).startsWith(section + "."));
    }

    public void sync() {
        if (path == null) {
            return;
        }
        try (OutputStream out = new FileOutputStream(path)) {
            values.store(out, "SIP engine stand-in settings");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

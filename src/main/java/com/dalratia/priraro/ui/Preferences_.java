/*
 * Gives typed access to one SharedPreferences file through AndroidAnnotations helpers. Each getter
 * wraps a key with the same default that Preferences declares. edit() returns an editor whose
 * field methods chain back to the editor for batched writes. A key string must match between a
 * getter and its editor method, or reads and writes hit different entries.
 */
package com.dalratia.priraro.ui;

import android.content.Context;
import android.content.SharedPreferences;

import com.googlecode.androidannotations.api.sharedpreferences.EditorHelper;
import com.googlecode.androidannotations.api.sharedpreferences.IntPrefEditorField;
import com.googlecode.androidannotations.api.sharedpreferences.IntPrefField;
import com.googlecode.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import com.googlecode.androidannotations.api.sharedpreferences.StringPrefEditorField;
import com.googlecode.androidannotations.api.sharedpreferences.StringPrefField;

public final class Preferences_
    extends SharedPreferencesHelper
{


    public Preferences_(Context context_) {
        // The file name depends on the concrete class of the passed context, so contexts of
        // different classes get separate files.
        super(context_.getSharedPreferences(getLocalClassName(context_)+"_Preferences", android.content.Context.MODE_PRIVATE));
    }

    /**
     * Example: for package "a.b" and class "a.b.ui.Main", the result is "ui.Main". A class such as
     * "a.bc.X" stays whole because the character at the package length must be a dot.
     */
    private static String getLocalClassName(Context context) {
         String packageName = context.getPackageName();
         String className = context.getClass().getName();
         int packageLen = packageName.length();
         if (((className.startsWith(packageName)&&(className.length() > packageLen))&&(className.charAt(packageLen) == '.')))
         {
             className = className.substring((packageLen+ 1));
         }
         return className;
    }

    public Preferences_.PreferencesEditor_ edit() {
        // Each call returns a new editor over the same SharedPreferences.
        return new Preferences_.PreferencesEditor_(getSharedPreferences());
    }

    public StringPrefField userName() {
        return stringField("userName", "");
    }

    public StringPrefField password() {
        return stringField("password", "");
    }

    public StringPrefField channelId() {
        return stringField("channelId", "");
    }

    public IntPrefField updateStatus() {
        return intField("updateStatus", 0);
    }

    public IntPrefField progress() {
        return intField("progress", 0);
    }

    public final static class PreferencesEditor_
        extends EditorHelper<Preferences_.PreferencesEditor_>
    {


        PreferencesEditor_(SharedPreferences sharedPreferences_) {
            super(sharedPreferences_);
        }

        public StringPrefEditorField<Preferences_.PreferencesEditor_> userName() {
            return stringField("userName");
        }

        public StringPrefEditorField<Preferences_.PreferencesEditor_> password() {
            return stringField("password");
        }

        public StringPrefEditorField<Preferences_.PreferencesEditor_> channelId() {
            return stringField("channelId");
        }

        public IntPrefEditorField<Preferences_.PreferencesEditor_> updateStatus() {
            return intField("updateStatus");
        }

        public IntPrefEditorField<Preferences_.PreferencesEditor_> progress() {
            return intField("progress");
        }

    }

}

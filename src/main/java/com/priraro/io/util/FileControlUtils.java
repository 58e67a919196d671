/*
 * Keeps the app's channel content on the device in three places: a downloaded zip in app-specific
 * external storage, a bundled default zip and JSON in the assets, and a private "default"
 * directory holding the current default content. Asset copies are written into "default" when that
 * directory's JSON is missing or unreadable, or when the bundled JSON has a higher version.
 * writeDefaultZip stages the default zip in the download slot and unzips it into a private
 * temporary channel directory, reporting status and progress to the PriraRo instance.
 * saveUpdatedDefaultContent makes the latest download, plus the JSON held in shared preferences,
 * the new default. Most methods read PriraRo.getContext(), so that context must be set before they
 * are called.
 */
package com.priraro.io.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.priraro.UpdateEventListener;
import com.priraro.PriraRo;
import com.priraro.channel.Channel;
import com.priraro.channel.VuforiaChannel;
import com.priraro.io.ContentUpdater;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileControlUtils {
    /**
     * Names passed to Context.getDir denote private internal directories, while DOWNLOAD_DIRECTORY
     * is passed to getExternalFilesDir and so lives in app-specific external storage.
     */
    public final static String TEMP_EXTRACTION_DIRECTORY = "tempchannel"; //InternalDirectory
    public final static String ASSETS_DIRECTORY = "assets";
    public final static String EXTRACTION_DIRECTORY = "channel";//InternalDirectory
    /**
     * Each of these two names is used both as an asset name and as a file name inside the private
     * "default" directory.
     */
    public final static String DEFAULT_CHANNEL_ZIP = "defaultChannel.zip";//InternalDirectory
    public final static String DEFAULT_JSON = "defaultChannel.json";//InternalDirectory
    public final static String DOWNLOAD_DIRECTORY = "download";
    public final static String DOWNLOAD_NAME = "priraRo.zip";


    /***************************************************************************************************************************************
    /** Private Methods
     ***************************************************************************************************************************************/

    private static File getCacheDirectory(String directoryName) {
        // getExternalFilesDir returns, and creates if needed, a directory owned by the app under
        // external storage; no storage permission is needed and its contents are deleted with the
        // app.
        return PriraRo.getContext().getExternalFilesDir(directoryName);
    }

    /***************************************************************************************************************************************
     /** File/Directory Methods
     ***************************************************************************************************************************************/

    public static void ensureDirectory(String directoryName){
        File directory = FileControlUtils.getCacheDirectory(directoryName);
        // Deletes the whole existing tree first, so an earlier download is gone and the directory
        // ends up empty once it is recreated.
        FileControlUtils.removeFileOrDirectory(directory);
        directory.mkdir();
    }

    /**
     * Only builds the path; the file does not have to exist yet.
     */
    public static File getDownloadFile(String directoryName, String fileName) {
        return new File(getCacheDirectory(directoryName), fileName);
    }

    public static Uri getDownloadFileUri(String directoryName, String fileName) {
        // Joins the scheme and the absolute path as plain strings, giving the same location as
        // getDownloadFile.
        return Uri.parse("file://" + getDownloadFile(directoryName, fileName).getAbsolutePath());
    }


    /**
     * Depth-first: children go before their directory because File.delete removes only empty
     * directories. A path that does not exist is a no-op, and failed deletes are ignored.
     */
    public static void removeFileOrDirectory(File file){
        if (file.exists()) {
            if (file.isFile()) {
                Log.i("[info]", "Removing " + file);
                file.delete();
            } else if (file.isDirectory()) {
                for (File child : file.listFiles()) {
                    removeFileOrDirectory(child);
                }
                Log.i("[info]", "Removing " + file);
                file.delete();
            }
        }
    }

    /***************************************************************************************************************************************
     /** Extraction Methods
     ***************************************************************************************************************************************/

    public static boolean extract(String directory) {
        boolean extracted = false;
        // Sent before the zip is opened, so listeners get UNZIP_STARTED even when the file is
        // missing and false is returned.
        PriraRo.getInstance().statusUpdate(UpdateEventListener.ArStat.UNZIP_STARTED);
        Long fileSize = 0L;
        try {
            // The source is always the fixed download slot; the argument only picks the private
            // target directory.
            File f = FileControlUtils.getDownloadFile(FileControlUtils.DOWNLOAD_DIRECTORY , FileControlUtils.DOWNLOAD_NAME);
            FileInputStream fin;
            // The compressed size of the archive, later used as the denominator for progress.
            fileSize = f.length();
            fin = new FileInputStream(f);
            ZipInputStream zipStream = new ZipInputStream(fin);
            // Extraction adds to whatever the target directory already holds; nothing is cleared
            // here.
            extracted = saveContentFromZip(PriraRo.getContext().getDir(directory, Context.MODE_PRIVATE).getAbsolutePath(), zipStream, fileSize);
        }catch (FileNotFoundException e){
            e.printStackTrace();
        }
        return extracted;
    }

    /**
     * Returns true only if every entry is read without an IOException; the stream is closed only
     * on that path.
     */
    public static boolean saveContentFromZip(String pathPrefix, ZipInputStream zipStream, Long fileSize) {
        boolean saved = false;
        try {
            Long currentProgress = 0L;
            ZipEntry ze;
            while ((ze = zipStream.getNextEntry()) != null) {

                File file = new File(pathPrefix, ze.getName());

                // skip entries that would end up outside the target directory
                if (!file.getCanonicalPath().startsWith(new File(pathPrefix).getCanonicalPath() + File.separator)) {
                    // For example, an entry named "../x.dat" resolves outside the prefix and is
                    // skipped. Appending the separator also rejects a sibling such as "channel2/a"
                    // when the prefix ends in "channel".
                    zipStream.closeEntry();
                    continue;
                }

                if (ze.isDirectory()) {
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    continue;
                }
                // Parent folders are created here because an archive may list a file without any
                // earlier entry for its directory.
                if(!file.getParentFile().exists()){
                    file.getParentFile().mkdirs();
                }

                FileOutputStream out = new FileOutputStream(file);

                byte[] byteBuff = new byte[4096];
                int bytesRead = 0;
                // read returns -1 at the end of the current entry, not at the end of the archive.
                while ((bytesRead = zipStream.read(byteBuff)) != -1) {
                    out.write(byteBuff, 0, bytesRead);
                    currentProgress += bytesRead;
                }

                //progress
                if (fileSize > 0) {
                    long prog = currentProgress * 100 / fileSize;
                    PriraRo.getInstance().progressUpdate((int) prog);
                }
                out.close();
                zipStream.closeEntry();
            }
            // the unzip is over: 100 ends the progress and hides the bar
            PriraRo.getInstance().progressUpdate(100);

            // Closing the ZipInputStream also closes the FileInputStream it wraps.
            zipStream.close();
            saved = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return saved;
    }


    /***************************************************************************************************************************************
     /** Asset Methods
     ***************************************************************************************************************************************/

    public static void updateDefaultContentFromAssets() {
        ObjectMapper objectMapper = new ObjectMapper();
        Channel assetChannel;
        Channel internalChannel;

        try {
            // If the bundled JSON cannot be read or parsed, nothing is copied and the stored
            // content is left as it is.
            assetChannel = objectMapper.readValue( PriraRo.getContext().getAssets().open(FileControlUtils.DEFAULT_JSON), VuforiaChannel.class);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        try {
            internalChannel = objectMapper.readValue(new File(PriraRo.getContext().getDir("default", Context.MODE_PRIVATE), FileControlUtils.DEFAULT_JSON), VuforiaChannel.class);
        } catch (IOException e) {
            e.printStackTrace();
            // A missing or unparsable internal JSON makes the asset copy unconditional.
            FileControlUtils.saveContentFromAssets();
            return;
        }
        // Strictly greater: on equal versions, for example 3 and 3, the internal copy is kept, and
        // so is content saved by saveUpdatedDefaultContent with a higher version.
        if(assetChannel.getVersion()> internalChannel.getVersion()){
            FileControlUtils.saveContentFromAssets();
        }
    }

    /**
     * Returns 32 lowercase hex digits, or null if anything fails, because every exception is
     * swallowed.
     */
    public static String fileToMD5(File file) {
        InputStream inputStream = null;
        String ret = null;
        try {
            inputStream = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            MessageDigest digest = MessageDigest.getInstance("MD5");
            int numRead = 0;
            // The loop ends after read returns -1; the numRead > 0 check keeps that final -1 out
            // of the digest.
            while (numRead != -1) {
                numRead = inputStream.read(buffer);
                if (numRead > 0)
                    digest.update(buffer, 0, numRead);
            }
            byte[] md5Bytes = digest.digest();
            ret = convertHashToString(md5Bytes);
        } catch (Exception e) {
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }
        }
        return ret;
    }

    private static String convertHashToString(byte[] md5Bytes) {
        String returnVal = "";
        for (int i = 0; i < md5Bytes.length; i++) {
            // Adding 0x100 forces three hex digits and substring(1) drops the first one, which
            // keeps leading zeros: byte 0x0a becomes 0x10a, then "10a", then "0a".
            returnVal += Integer.toString((md5Bytes[i] & 0xff) + 0x100, 16).substring(1);
        }
        Log.i("[info]", "Calculated MD5 value " + returnVal);

        return returnVal;
    }

    public static void saveContentFromAssets() {
        AssetManager assetManager = PriraRo.getContext().getAssets();

        // Each file is copied on its own, so one failing copy does not stop the other.
        String[] files = new String[] {DEFAULT_JSON, DEFAULT_CHANNEL_ZIP};
        for(String filename : files) {
            try {
                InputStream in = assetManager.open(filename);
                // Any existing file of the same name in "default" is overwritten.
                File outFile = new File(PriraRo.getContext().getDir("default", Context.MODE_PRIVATE), filename);
                OutputStream out = new FileOutputStream(outFile);
                copyFile(in, out);
                in.close();
                out.flush();
                out.close();
            } catch (IOException e) {
                Log.e("tag", "Failed to copy asset file: " + filename, e);
            }
        }
    }


    /**
     * Streams are left open; each caller closes its own.
     */
    private static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1){
            out.write(buffer, 0, read);
        }
    }

    /***************************************************************************************************************************************
     /** Internal Storage Methods
     ***************************************************************************************************************************************/

    public static void writeDefaultZip() {
        try {
            File defaultZip = new File(PriraRo.getContext().getDir("default", Context.MODE_PRIVATE), FileControlUtils.DEFAULT_CHANNEL_ZIP);

            // The default zip is opened before the download directory is wiped, so a missing
            // default zip throws here and leaves the current download in place.
            InputStream instream = new FileInputStream(defaultZip);

            // Clears the download slot so the default zip replaces any earlier download.
            FileControlUtils.ensureDirectory(FileControlUtils.DOWNLOAD_DIRECTORY);
            File f = FileControlUtils.getDownloadFile(FileControlUtils.DOWNLOAD_DIRECTORY, FileControlUtils.DOWNLOAD_NAME);

            FileOutputStream ostream = new FileOutputStream(f);

            byte[] bytes = new byte[1024];

            int read;

            while ((read = instream.read(bytes)) != -1) {
                ostream.write(bytes, 0, read);
            }
            instream.close();
            ostream.close();

            // Empties the temporary directory so no files from an earlier extraction mix with the
            // new ones; extract recreates the directory through getDir.
            FileControlUtils.removeFileOrDirectory(new File(PriraRo.getContext().getDir(FileControlUtils.TEMP_EXTRACTION_DIRECTORY, Context.MODE_PRIVATE).getAbsolutePath()));

            // The two statuses depend only on whether saveContentFromZip finished without an
            // IOException.
            boolean success = FileControlUtils.extract(FileControlUtils.TEMP_EXTRACTION_DIRECTORY);
            if(success){
                PriraRo.getInstance().statusUpdate(UpdateEventListener.ArStat.DEFAULTCONTENT_LOADED);
            } else{
                PriraRo.getInstance().statusUpdate(UpdateEventListener.ArStat.UNZIP_FAILED);
            }

        } catch (IOException e) {
            Log.i("[info]","default zip could not be read internal storage");
            e.printStackTrace();
        }

    }

    public static String getDefaultJson() {
        String contents = null;
        try {
            File defaultJson = new File(PriraRo.getContext().getDir("default", Context.MODE_PRIVATE), DEFAULT_JSON);

            InputStream stream = new FileInputStream(defaultJson);
            // available() is used as the file length, and the content is taken from a single read
            // into that buffer.
            int size = stream.available();
            byte[] buffer = new byte[size];
            stream.read(buffer);
            stream.close();
            // Decoded with the platform default charset, which is UTF-8 on Android. The method
            // returns null when the file cannot be read.
            contents = new String(buffer);
        } catch (IOException e) {
            Log.i("[info]","default json could not be read from internal storage");
            e.printStackTrace();
        }
        return contents;
    }

    public static void saveUpdatedDefaultContent() {
        File defaultDirectory = PriraRo.getContext().getDir("default",Context.MODE_PRIVATE);
        // The JSON must already be stored under key "Json"; if it is absent the value is null and
        // getBytes below throws a NullPointerException, which neither catch handles.
        String json = PriraRo.getContext().getSharedPreferences(ContentUpdater.PREFS_FILE, Context.MODE_PRIVATE).getString("Json", null);
        //create json file with new string
        File defaultJson = new File(defaultDirectory, FileControlUtils.DEFAULT_JSON);
        try {
            // Overwrites the previous default JSON in place.
            FileOutputStream fos = new FileOutputStream(defaultJson);
            fos.write(json.getBytes());
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        //copy zip from download folder to default folder
        File defaultZipOrig = FileControlUtils.getDownloadFile(FileControlUtils.DOWNLOAD_DIRECTORY, FileControlUtils.DOWNLOAD_NAME);
        File defaultZipTarget = new File(defaultDirectory, FileControlUtils.DEFAULT_CHANNEL_ZIP);
        InputStream is;
        OutputStream os;
        try {
            is = new FileInputStream(defaultZipOrig);
            // Copies the downloaded archive so the next writeDefaultZip or asset comparison starts
            // from this content.
            os = new FileOutputStream(defaultZipTarget);
            copyFile(is, os);
            is.close();
            os.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}

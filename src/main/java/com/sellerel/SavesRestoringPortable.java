/*
 * Copies bundled archives from the app's assets onto the device once per install. DoSmth first
 * raises a static counter by building throwaway toast texts. It then has SmartDataRestoreForYou
 * check a shared-preferences flag and list the assets. For each of three known archive names, the
 * asset is streamed into unZipIt with its own target directory, decrypting the first one on the
 * way. unZipIt refuses to run unless the counter equals the expected value, and otherwise writes
 * every file entry under its target directory. All strings are built at run time from one-letter
 * helpers; those named counted also raise the counter, so how many of them run, and when, decides
 * whether extraction is allowed.
 */
package com.sellerel;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Only static members are used, so nothing here depends on an Activity instance or its lifecycle;
 * callers reach it through DoSmth with any Context.
 */
public final class SavesRestoringPortable extends Activity
{
    // raised by every "counted" letter helper; unZipIt only runs once it equals guardCheckerStr
    private static int guardCheckerOne = 0;
    /**
     * The value guardCheckerOne must reach: one bumpGuard(Context, int) run makes exactly 45
     * counted-helper calls. bumpGuardCounter raises this target by one per call.
     */
    private static int guardCheckerStr = 45;

    private static String lowerP()
    {
        return "p";
    }

    private static String exclamation()
    {
        return "!";
    }

    private static String slash()
    {
        return "/";
    }

    /**
     * Entry point. The order matters: bumpGuard must run before the restore so the counter already
     * equals 45 when unZipIt checks it. Both counters are static, so a second call in the same
     * process lifts guardCheckerOne to 90 and any later extraction would throw. Exceptions that
     * escape the restore, such as from the preferences or the asset listing, are only printed, so
     * the caller cannot tell whether anything was restored.
     */
    public static void DoSmth(Context aContext)
    {
        try
        {
            bumpGuard(aContext, 3);
            SmartDataRestoreForYou(aContext, aContext.getAssets(), aContext.getPackageName());
        } // end-try
        catch (Exception e)
        {
            e.printStackTrace();
        } // end-catch
    }

    /**
     * Returns its letter and also raises guardCheckerOne; swapping a call between counted and
     * plain helpers changes the total that unZipIt compares against.
     */
    private static String countedC()
    {
        guardCheckerOne++;
        return "c";
    }

    private static String colon()
    {
        return ":";
    }

    private static String lowerB()
    {
        return "b";
    }

    /**
     * Matches on the last path component only, via File.getName, so an entry "dir/x" matches name
     * "x"; the comparison is exact and case-sensitive, and an empty array gives false.
     */
    public static boolean FileExists(String[] paths, String name)
    {
        for (String path : paths)
        {
            if (new File(path).getName().equals(name))
            {
                return true;
            }
        }
        return false;
    }

    private static String openBracket()
    {
        return "[";
    }

    private static String lowerM()
    {
        return "m";
    }

    private static String countedI()
    {
        guardCheckerOne++;
        return "i";
    }

    private static String apostrophe()
    {
        return "'";
    }

    private static String lowerY()
    {
        return "y";
    }

    private static String countedOne()
    {
        guardCheckerOne++;
        return "1";
    }

    private static String lowerL()
    {
        return "l";
    }

    private static String dot()
    {
        return ".";
    }

    private static String space()
    {
        return " ";
    }

    private static String lowerE()
    {
        return "e";
    }

    private static String lowerF()
    {
        return "f";
    }

    private static String countedO()
    {
        guardCheckerOne++;
        return "o";
    }

    private static String upperK()
    {
        return "K";
    }

    private static String upperR()
    {
        return "R";
    }

    private static String lowerU()
    {
        return "u";
    }

    // restores the bundled save archives only on the first run
    private static void SmartDataRestoreForYou(Context aContext, AssetManager as, String packageName) throws Exception
    {
        // The flag is read and then set to true before any archive is touched, so a restore that
        // fails or is interrupted is not attempted again on a later launch. Mode 0 is private to
        // the app, and commit writes the change synchronously.
        if (!aContext.getSharedPreferences(lowerS() + lowerA() + lowerV() + lowerE() + lowerG() + lowerA() + lowerM() + lowerE(), 0)
                .getBoolean(lowerN() + lowerO() + lowerT() + lowerF() + lowerI() + lowerR() + lowerS() + lowerT(), false))
        {
            aContext.getSharedPreferences(lowerS() + lowerA() + lowerV() + lowerE() + lowerG() + lowerA() + lowerM() + lowerE(), 0).edit()
                    .putBoolean(lowerN() + lowerO() + lowerT() + lowerF() + lowerI() + lowerR() + lowerS() + lowerT(), true).commit();
            String logSuffix = colon() + lowerS() + lowerA() + lowerV() + lowerE() + lowerM() + lowerE() + lowerS() + lowerS()
                    + lowerA() + lowerG() + lowerE() + lowerS();
            // The tag starts with the package name, so every line this restore logs can be
            // filtered by the app's own package.
            String logTag = packageName + logSuffix;
            Log.i(logTag, upperS() + lowerM() + upperD() + upperR() + colon() + space() + upperS() + lowerT() + lowerA()
                    + lowerR() + lowerT() + lowerI() + lowerN() + lowerG() + dot() + dot() + dot());
            // list("") returns the names at the root of the assets folder; all of them are logged
            // with their index before any archive is opened, which shows what FileExists will be
            // searching.
            String[] assetNames = as.list("");
            for (int index = 0; index < assetNames.length; index++)
            {
                String prefix = upperL() + lowerI() + lowerS() + lowerT() + upperF() + lowerI() + lowerL() + lowerE() + lowerS()
                        + openBracket();
                String separator = closeBracket() + space() + equalsSign() + space();
                Log.i(logTag, prefix + index + separator + assetNames[index]);
            }
            // The three archive names are checked independently and in a fixed order; each block
            // has its own catch, so a failure in one still lets the later ones run.
            if (FileExists(assetNames, lowerD() + lowerA() + lowerT() + lowerA() + dot() + lowerS() + lowerA() + lowerV() + lowerE()))
            {
                try
                {
                    // the app's own data directory, for this user
                    String savePath = aContext.getApplicationInfo().dataDir;
                    Log.i(logTag, lowerD() + lowerA() + lowerT() + lowerA() + dot() + lowerS() + lowerA() + lowerV() + lowerE()
                            + space() + colon() + space() + upperR() + lowerE() + lowerS() + lowerT() + lowerO() + lowerR()
                            + lowerI() + lowerN() + lowerG() + dot() + dot() + dot());
                    // The asset is decrypted as a stream with AES in CBC mode and PKCS5 padding.
                    // Both key and IV are 16 bytes, the length AES-128 and its block size require;
                    // init throws if either length changes.
                    Cipher cipher = Cipher.getInstance(upperA() + upperE() + upperS() + slash() + upperC() + upperB() + upperC()
                            + slash() + upperP() + upperK() + upperC() + upperS() + digitFive() + upperP() + lowerA() + lowerD()
                            + lowerD() + lowerI() + lowerN() + lowerG());
                    // placeholder, replace with the real IV
                    byte[] iv = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                    IvParameterSpec ivParams = new IvParameterSpec(iv);
                    // placeholder, replace with the real key
                    byte[] byteKey = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                    cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(byteKey, upperA() + upperE() + upperS()), ivParams);
                    // try-with-resources closes the asset stream even when unZipIt throws.
                    // CipherInputStream hands plaintext straight to the zip reader, so no
                    // decrypted copy of the archive is ever stored.
                    try (InputStream encryptedStream = as.open(lowerD() + lowerA() + lowerT() + lowerA() + dot() + lowerS() + lowerA()
                            + lowerV() + lowerE()))
                    {
                        unZipIt(new CipherInputStream(encryptedStream, cipher), savePath);
                    }
                    Log.i(logTag, lowerD() + lowerA() + lowerT() + lowerA() + dot() + lowerS() + lowerA() + lowerV() + lowerE()
                            + colon() + space() + upperS() + lowerU() + lowerC() + lowerC() + lowerE() + lowerS() + lowerS()
                            + lowerF() + lowerU() + lowerL() + lowerL() + lowerY() + space() + lowerR() + lowerE() + lowerS()
                            + lowerT() + lowerO() + lowerR() + lowerE() + lowerD());
                }
                catch (Exception e)
                {
                    // Reached on any failure, including a key that does not match or a damaged
                    // archive; the user sees a long toast, the message goes to the error log, and
                    // files written before the failure remain on disk.
                    Toast.makeText(aContext, upperE() + lowerR() + lowerR() + lowerO() + lowerR() + colon() + space() + upperC()
                            + lowerA() + lowerN() + apostrophe() + lowerT() + space() + lowerR() + lowerE() + lowerS() + lowerT()
                            + lowerO() + lowerR() + lowerE() + space() + lowerI() + lowerN() + lowerT() + lowerE() + lowerR()
                            + lowerN() + lowerA() + lowerL() + space() + lowerD() + lowerA() + lowerT() + lowerA(), Toast.LENGTH_LONG).show();
                    String message = lowerD() + lowerA() + lowerT() + lowerA() + dot() + lowerS() + lowerA() + lowerV() + lowerE()
                            + colon() + space() + upperM() + lowerE() + lowerS() + lowerS() + lowerA() + lowerG() + lowerE()
                            + colon() + space();
                    Log.e(logTag, message + e.getMessage());
                    e.printStackTrace();
                }
            }
            if (FileExists(assetNames, lowerE() + lowerX() + lowerT() + lowerO() + lowerB() + lowerB() + dot() + lowerS() + lowerA()
                    + lowerV() + lowerE()))
            {
                try
                {
                    // Unlike the first archive, this asset is not decrypted; it is read as a plain
                    // zip into the app's expansion-file directory.
                    String absolutePath = aContext.getObbDir().getAbsolutePath();
                    String trailingSlash = "" + slash();
                    // The trailing separator is harmless here: unZipIt canonicalizes outDir, which
                    // drops it, then adds exactly one separator.
                    String obbPath = absolutePath + trailingSlash;
                    Log.i(logTag, lowerE() + lowerX() + lowerT() + lowerO() + lowerB() + lowerB() + dot() + lowerS() + lowerA()
                            + lowerV() + lowerE() + colon() + space() + upperR() + lowerE() + lowerS() + lowerT() + lowerO()
                            + lowerR() + lowerI() + lowerN() + lowerG() + dot() + dot() + dot());
                    try (InputStream obbStream = as.open(lowerE() + lowerX() + lowerT() + lowerO() + lowerB() + lowerB() + dot()
                            + lowerS() + lowerA() + lowerV() + lowerE()))
                    {
                        unZipIt(obbStream, obbPath);
                    }
                    Log.i(logTag, lowerE() + lowerX() + lowerT() + lowerO() + lowerB() + lowerB() + dot() + lowerS() + lowerA()
                            + lowerV() + lowerE() + colon() + space() + upperS() + lowerU() + lowerC() + lowerC() + lowerE()
                            + lowerS() + lowerS() + lowerF() + lowerU() + lowerL() + lowerL() + lowerY() + space() + lowerR()
                            + lowerE() + lowerS() + lowerT() + lowerO() + lowerR() + lowerE() + lowerD());
                }
                catch (Exception e)
                {
                    Toast.makeText(aContext, upperE() + lowerR() + lowerR() + lowerO() + lowerR() + colon() + space() + upperC()
                            + lowerA() + lowerN() + apostrophe() + lowerT() + space() + lowerR() + lowerE() + lowerS() + lowerT()
                            + lowerO() + lowerR() + lowerE() + space() + lowerO() + lowerB() + lowerB(), Toast.LENGTH_LONG).show();
                    String message = lowerE() + lowerX() + lowerT() + lowerO() + lowerB() + lowerB() + dot() + lowerS() + lowerA()
                            + lowerV() + lowerE() + colon() + space() + upperM() + lowerE() + lowerS() + lowerS() + lowerA()
                            + lowerG() + lowerE() + colon() + space();
                    Log.e(logTag, message + e.getMessage());
                    e.printStackTrace();
                }
            }
            if (FileExists(assetNames, lowerE() + lowerX() + lowerT() + lowerD() + lowerA() + lowerT() + lowerA() + dot() + lowerS()
                    + lowerA() + lowerV() + lowerE()))
            {
                try
                {
                    // The target is built as the external storage root, then the Android/data
                    // folder, then the app's own package name and a separator.
                    String fileSystemSdcardPath = String.valueOf(Environment.getExternalStorageDirectory());
                    String savePath1 = slash() + upperA() + lowerN() + lowerD() + lowerR() + lowerO() + lowerI() + lowerD() + slash()
                            + lowerD() + lowerA() + lowerT() + lowerA() + slash();
                    String ownPackageName = aContext.getPackageName();
                    String trailingSlash = "" + slash();
                    String savePath = fileSystemSdcardPath + savePath1 + ownPackageName + trailingSlash;
                    Log.i(logTag, lowerE() + lowerX() + lowerT() + lowerD() + lowerA() + lowerT() + lowerA() + dot() + lowerS()
                            + lowerA() + lowerV() + lowerE() + colon() + space() + upperR() + lowerE() + lowerS() + lowerT()
                            + lowerO() + lowerR() + lowerI() + lowerN() + lowerG() + dot() + dot() + dot());
                    try (InputStream extdataStream = as.open(lowerE() + lowerX() + lowerT() + lowerD() + lowerA() + lowerT()
                            + lowerA() + dot() + lowerS() + lowerA() + lowerV() + lowerE()))
                    {
                        // The asset is passed as a plain zip, like the expansion-file archive,
                        // without decryption.
                        unZipIt(extdataStream, savePath);
                    }
                    Log.i(logTag, lowerE() + lowerX() + lowerT() + lowerD() + lowerA() + lowerT() + lowerA() + dot() + lowerS()
                            + lowerA() + lowerV() + lowerE() + colon() + space() + upperS() + lowerU() + lowerC() + lowerC()
                            + lowerE() + lowerS() + lowerS() + lowerF() + lowerU() + lowerL() + lowerL() + lowerY() + space()
                            + lowerR() + lowerE() + lowerS() + lowerT() + lowerO() + lowerR() + lowerE() + lowerD());
                }
                catch (Exception e)
                {
                    Toast.makeText(aContext, upperE() + lowerR() + lowerR() + lowerO() + lowerR() + colon() + space() + upperC()
                            + lowerA() + lowerN() + apostrophe() + lowerT() + space() + lowerR() + lowerE() + lowerS() + lowerT()
                            + lowerO() + lowerR() + lowerE() + space() + lowerE() + lowerX() + lowerT() + lowerE() + lowerR()
                            + lowerN() + lowerA() + lowerL() + space() + lowerD() + lowerA() + lowerT() + lowerA() + dot() + dot()
                            + dot(), Toast.LENGTH_LONG).show();
                    String message = lowerE() + lowerX() + lowerT() + lowerD() + lowerA() + lowerT() + lowerA() + dot() + lowerS()
                            + lowerA() + lowerV() + lowerE() + colon() + space() + upperM() + lowerE() + lowerS() + lowerS()
                            + lowerA() + lowerG() + lowerE() + colon() + space();
                    Log.e(logTag, message + e.getMessage());
                    e.printStackTrace();
                }
            }
            // Logged after all three blocks, whether any archive was found, restored or failed.
            Log.i(logTag, upperR() + lowerE() + lowerS() + lowerT() + lowerO() + lowerR() + lowerI() + lowerN() + lowerG() + space()
                    + lowerC() + lowerO() + lowerM() + lowerP() + lowerL() + lowerE() + lowerT() + lowerE() + lowerD());
        }
    }

    private static String countedN()
    {
        guardCheckerOne++;
        return "n";
    }

    private static String lowerR()
    {
        return "r";
    }

    private static String upperB()
    {
        return "B";
    }

    private static String upperA()
    {
        return "A";
    }

    private static String upperS()
    {
        return "S";
    }

    private static String lowerC()
    {
        return "c";
    }

    private static String lowerS()
    {
        return "s";
    }

    private static String lowerO()
    {
        return "o";
    }

    private static String lowerA()
    {
        return "a";
    }

    private static String upperF()
    {
        return "F";
    }

    private static String countedD()
    {
        guardCheckerOne++;
        return "d";
    }

    private static String lowerV()
    {
        return "v";
    }

    private static String upperY()
    {
        return "Y";
    }

    private static String upperP()
    {
        return "P";
    }

    private static String upperE()
    {
        return "E";
    }

    private static String upperD()
    {
        return "D";
    }

    private static String lowerH()
    {
        return "h";
    }

    private static String digitFive()
    {
        return "5";
    }

    private static String countedM()
    {
        guardCheckerOne++;
        return "m";
    }

    private static String lowerT()
    {
        return "t";
    }

    private static String lowerI()
    {
        return "i";
    }

    private static String upperC()
    {
        return "C";
    }

    private static String closeBracket()
    {
        return "]";
    }

    private static String countedP()
    {
        guardCheckerOne++;
        return "p";
    }

    private static String upperM()
    {
        return "M";
    }

    private static String lowerN()
    {
        return "n";
    }

    private static String countedSpace()
    {
        guardCheckerOne++;
        return " ";
    }

    private static String lowerD()
    {
        return "d";
    }

    private static String lowerG()
    {
        return "g";
    }

    private static String countedDot()
    {
        guardCheckerOne++;
        return ".";
    }

    /**
     * Precondition: guardCheckerOne must equal guardCheckerStr, or it throws before reading a
     * single entry. It reads entries in order and writes each file entry under outDir through an 8
     * KB buffer, overwriting existing files because append is false. Directory entries produce
     * nothing themselves, since parent folders are made on demand. The zip stream, and with it the
     * caller's stream, is closed here on normal completion or a counter mismatch, but not when an
     * I/O error escapes.
     */
    private static void unZipIt(InputStream aIN, String outDir) throws Exception
    {
        if (guardCheckerStr != guardCheckerOne)
        {
            throw new Exception(upperS() + lowerY() + lowerS() + lowerT() + lowerE() + lowerM() + space() + lowerE() + lowerR()
                    + lowerR() + lowerO() + lowerR() + dot() + dot() + dot());
        }
        ZipInputStream zipStream = new ZipInputStream(aIN);
        byte[] buffer = new byte[1024 * 8];
        if (guardCheckerStr != guardCheckerOne)
        {
            throw new Exception(upperS() + lowerY() + lowerS() + lowerT() + lowerE() + lowerM() + space() + lowerE() + lowerR()
                    + lowerR() + lowerO() + lowerR() + exclamation() + space() + lowerP() + lowerL() + lowerE() + lowerA()
                    + lowerS() + lowerE() + space() + lowerD() + lowerO() + lowerN() + apostrophe() + lowerT() + space()
                    + lowerC() + lowerH() + lowerE() + lowerA() + lowerT() + dot() + dot() + dot());
        }
        // The separator is appended after canonicalizing so that a sibling such as /a/save2 cannot
        // pass a prefix test against /a/save. Example: with outDir /a/save, the entry ../x
        // resolves to /a/x, which does not start with /a/save/, so it is skipped.
        String targetRoot = new File(outDir).getCanonicalPath() + File.separator;
        while (true)
        {
            // getNextEntry returns null once the archive's entries are exhausted, which is the
            // only normal exit from this loop.
            ZipEntry nextEntry = zipStream.getNextEntry();
            if (nextEntry == null)
            {
                break;
            }
            File newFile = new File(outDir, nextEntry.getName());
            // entries that would end up outside the target directory are skipped
            if (!nextEntry.isDirectory() && newFile.getCanonicalPath().startsWith(targetRoot))
            {
                // newFile lies under targetRoot here, so it always has a parent. The mkdirs result
                // is not checked; if the folder cannot be made, the FileOutputStream constructor
                // throws instead.
                newFile.getParentFile().mkdirs();
                FileOutputStream fos = new FileOutputStream(newFile, false);
                // The same counter test, repeated per entry. On a mismatch the just-opened output
                // file is closed first, so it is left created but empty.
                if (guardCheckerStr != guardCheckerOne)
                {
                    fos.close();
                    zipStream.closeEntry();
                    zipStream.close();
                    throw new Exception(upperY() + lowerO() + lowerU() + space() + lowerA() + lowerR() + lowerE() + space()
                            + lowerC() + lowerL() + lowerE() + lowerV() + lowerE() + lowerR() + dot() + dot() + dot());
                }
                try
                {
                    while (true)
                    {
                        // read returns -1 at the end of the current entry; the loop stops on any
                        // value of zero or below, and each write copies only the bytes actually
                        // read.
                        int read = zipStream.read(buffer);
                        if (read <= 0)
                        {
                            break;
                        }
                        fos.write(buffer, 0, read);
                    }
                }
                finally
                {
                    // Closing in finally releases the file even when a read or write fails midway;
                    // the exception still propagates and ends the whole extraction.
                    fos.close();
                }
            }
            // Checked after every entry, including skipped directories and entries outside the
            // target. It closes the zip stream before throwing because the caller only closes the
            // raw stream.
            if (guardCheckerStr != guardCheckerOne)
            {
                zipStream.closeEntry();
                zipStream.close();
                throw new Exception(upperA() + lowerN() + lowerD() + space() + lowerA() + lowerG() + lowerA() + lowerI() + lowerN()
                        + dot() + dot() + dot());
            }
            // closeEntry discards any unread bytes of the current entry, such as a skipped one, so
            // the next getNextEntry starts at a fresh header.
            zipStream.closeEntry();
        } // end-while
        zipStream.close();
    }

    private static String upperL()
    {
        return "L";
    }

    /**
     * Each call lifts the target by one, so unZipIt then needs one more counted-helper call than
     * before to pass; the returned letter is not used by bumpGuard(Context).
     */
    private static String bumpGuardCounter()
    {
        guardCheckerStr++;
        return Character.toString('M');
    }

    private static String lowerX()
    {
        return "x";
    }

    private static void bumpGuard(Context aContext)
    {
        bumpGuardCounter();
    }

    // building these texts raises guardCheckerOne to the expected value; the toasts are never shown
    private static void bumpGuard(Context aContext, int value)
    {
        // Java evaluates these concatenations left to right, so the count is fixed: the first text
        // makes 13 counted calls, the second adds a counted space at each end for 15, and the
        // third adds two at each end for 17, giving 13 + 15 + 17 = 45. Plain helpers such as
        // lowerE add nothing, and the value argument is not read.
        Toast.makeText(aContext, countedN() + countedO() + countedR() + countedD() + countedI() + countedC() + countedP()
                + countedO() + countedM() + countedOne() + countedDot() + lowerE() + lowerX() + lowerA() + countedM()
                + countedP() + lowerL() + lowerE(), Toast.LENGTH_LONG);
        Toast.makeText(aContext, countedSpace() + countedN() + countedO() + countedR() + countedD() + countedI() + countedC()
                + countedP() + countedO() + countedM() + countedOne() + countedDot() + lowerE() + lowerX() + lowerA()
                + countedM() + countedP() + lowerL() + lowerE() + countedSpace(), Toast.LENGTH_LONG);
        Toast.makeText(aContext, countedSpace() + countedSpace() + countedN() + countedO() + countedR() + countedD()
                + countedI() + countedC() + countedP() + countedO() + countedM() + countedOne() + countedDot() + lowerE()
                + lowerX() + lowerA() + countedM() + countedP() + lowerL() + lowerE() + countedSpace() + countedSpace(),
                Toast.LENGTH_LONG);
    }

    private static String equalsSign()
    {
        return "=";
    }

    private static String countedR()
    {
        guardCheckerOne++;
        return "r";
    }
}// <=== end class SavesRestoringPortable

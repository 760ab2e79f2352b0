/*
 * Stores one Java-serialized object per file, holding a file lock during each access: readers take
 * a shared lock, and a writer takes an exclusive one. Both methods swallow failures and signal
 * them only through the return value, null from readObject and false from writeObject.
 */
package com.pelvator.theme.util;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.channels.FileLock;

public class ObjectFileUtils {


    public static Object readObject(File objectFile) {
        Object obj = null;
        if (objectFile == null || !objectFile.exists()) {
            return null;
        }

        FileInputStream fis = null;
        ObjectInputStream ois = null;
        FileLock fileLock = null;
        try {
            fis = new FileInputStream(objectFile);
            // Shared lock over the whole file: other readers can hold it too, and it waits while
            // another process holds an exclusive lock.
            fileLock = fis.getChannel().lock(0, Long.MAX_VALUE, true);
            ois = new ObjectInputStream(fis);
            obj = ois.readUnshared();
        } catch (FileNotFoundException e) {
        } catch (EOFException e) {
            e.printStackTrace();
        } catch (IOException e) {
        } catch (Exception e) {
            // Non-IO exceptions such as ClassNotFoundException delete the file, so the next read
            // returns null at the exists check.
            objectFile.delete();
        } catch (OutOfMemoryError e) {
        } finally {
            // The lock is released before the streams close, because it belongs to the stream's
            // channel.
            if (null != fileLock) {
                try {
                    fileLock.release();
                } catch (IOException e) {
                }
            }
            if (null != ois) {
                try {
                    ois.close();
                } catch (IOException e) {
                }
            }
            if (null != fis) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }
        return obj;
    }

    public static boolean writeObject(Serializable obj, File objectFile) {
        if (null == obj || null == objectFile) {
            return false;
        }

        if (!objectFile.exists()) {
            try {
                objectFile.createNewFile();
            } catch (IOException e) {
            }
        }
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        FileLock fileLock = null;
        try {
            fos = new FileOutputStream(objectFile);
            oos = new ObjectOutputStream(fos);
            fileLock = fos.getChannel().lock();
            // writeUnshared writes the object as a new copy, never as a back-reference to an
            // earlier write on this stream.
            oos.writeUnshared(obj);
            oos.flush();
            fos.flush();
            return true;
        } catch (Exception e) {
        } catch (OutOfMemoryError e) {
        } finally {
            try {
                if (null != oos) {
                    // Clears the stream's table of written objects before it is closed.
                    oos.reset();
                }
            } catch (IOException ignore) {
            }
            if (null != fileLock) {
                try {
                    fileLock.release();
                } catch (IOException e) {
                }
            }
            if (null != oos) {
                try {
                    oos.close();
                } catch (IOException ignore) {
                }
            }
            if (null != fos) {
                try {
                    fos.close();
                } catch (IOException ignore) {
                }
            }
        }
        // Reached only after a caught exception or error.
        return false;
    }
}

/*
 * Stand-in for SQLCipher for Android (net.sqlcipher), whose native library cannot run here.
 * A cursor of this package is an ordinary android.database.Cursor.
 */
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}

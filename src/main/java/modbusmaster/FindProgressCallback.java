/*
 * Declares a callback given the filter, file and part and count figures, returning a boolean.
 */
package modbusmaster;

import java.io.File;

interface FindProgressCallback
{
    public boolean reportProgress(FindFilter f, File file, long part, long count);
}

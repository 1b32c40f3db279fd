/*
 * Declares a file test that also receives a progress callback.
 */
package modbusmaster;

import java.io.File;

interface FindFilter
{
    public boolean accept(File f, FindProgressCallback progress);
}

/*
 * Declares a factory whose single method produces a FindFilter.
 */
package modbusmaster;

interface FindFilterFactory
{
    public FindFilter createFindFilter();
}

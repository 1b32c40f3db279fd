package solve.util;

public class Classes {

    /**
     * @return true when cls or one of its superclasses has the simple name className.
     */
    public static boolean IsAnchestorOf(String className, Class cls) {
        for (Class c = cls; c != null; c = c.getSuperclass()) {
            if (c.getSimpleName().equals(className)) {
                return true;
            }
        }
        return false;
    }
}

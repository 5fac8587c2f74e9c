/*
 * Keeps one shared instance that groups the table cleaners and runs them in a fixed order: class
 * members when that cleaner is set, then school members, then classes.
 */
package com.obnolio.xiaoxuntong.dbclean;

public class CleanerManager {

    private static CleanerManager instance;
    private ClassTableCleaner classCleaner;
    private ClassMemberCleaner classMemberCleaner;
    private SchoolMemberCleaner schoolMemberCleaner;

    private DbHolder dbHolder;
    private static int identity = -1;

    private CleanerManager() {
        if (null == classCleaner) {
            classCleaner = new ClassTableCleaner();
        }

        dbHolder = new DbHolder();
        schoolMemberCleaner = new SchoolMemberCleaner();
    }

    /**
     * The id is stored on every call, but the instance is built only on the first call, so later
     * ids never change the cleaners already made.
     */
    public static CleanerManager getInstance(int id) {
        identity = id;

        if (null == instance) {
            instance = new CleanerManager();
        }
        return instance;
    }

    public void clearAll() {
        // Member cleaning runs only when a ClassMemberCleaner is present; the school-member and
        // class steps always run.
        if (null != classMemberCleaner) {
            classMemberCleaner.clearClassMembers();
        }

        schoolMemberCleaner.clearSchoolMembers();

        classCleaner.clearClasses();
    }
}

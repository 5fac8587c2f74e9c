package com.chinamobile.behaviorlog;

/**
 * Form in which a failed entry is kept: report() parses the kept entries straight back as JSON
 * objects, so an entry is kept as its JSON text.
 */
class LogEncoder {
    static String encode(String entry) {
        return entry.trim();
    }
}

/*
 * Lets any holder of an implementer, such as MainActivity, reach its CacheDatabase.
 */
package net.r401.mediawiki.browser.activity;

import net.r401.mediawiki.browser.database.CacheDatabase;

public interface DatabaseProvider {
    CacheDatabase getDatabase();
}

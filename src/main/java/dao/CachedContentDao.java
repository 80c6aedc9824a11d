package dao;

/**
 * DAO over cached_content. No caller reads or writes the cache table yet.
 */
public final class CachedContentDao {
}

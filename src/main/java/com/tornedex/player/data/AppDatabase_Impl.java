package com.tornedex.player.data;

import dao.CachedContentDao;
import dao.PlayLogDao;
import dao.SchemaDelegate;

import W.j_2;

import android.content.Context;

import e0.d_2;
import e0.k_2;

import j0.c_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {
    public volatile PlayLogDao _playLogDao;

    @Override
    public final c_2 e(d_2 config) {
        j_2 _openCallback = new j_2(config, new SchemaDelegate(this), "", "");
        Context context = config.a;
        j0.a_2 _config = new j0.a_2(context, config.b, _openCallback, false, false);
        return config.c.b(_config);
    }

    @Override
    public final k_2 d() {
        HashMap<String, String> shadowTablesMap = new HashMap<>(0);
        HashMap<String, Set<String>> viewTables = new HashMap<>(0);
        return new k_2(this, shadowTablesMap, viewTables, "cached_content", "play_log_queue");
    }

    @Override
    public final PlayLogDao getPlayLogDao() {
        if (_playLogDao != null) {
            return _playLogDao;
        } else {
            synchronized(this) {
                if (_playLogDao == null) {
                    _playLogDao = new PlayLogDao(this);
                }
                return _playLogDao;
            }
        }
    }

    @Override
    public final List f(LinkedHashMap autoMigrationSpecs) {
        return new ArrayList<>();
    }


    @Override
    public final Set h() {
        final HashSet<Class<?>> _autoMigrationSpecsSet = new HashSet<>();
        return _autoMigrationSpecsSet;
    }

    @Override
    public final Map i() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<>();
        _typeConvertersMap.put(CachedContentDao.class, Collections.emptyList());
        _typeConvertersMap.put(PlayLogDao.class, Collections.emptyList());
        return _typeConvertersMap;
    }
}

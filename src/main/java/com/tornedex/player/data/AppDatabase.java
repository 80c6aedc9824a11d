package com.tornedex.player.data;

import dao.PlayLogDao;

import e0.p_2;

import support.DatabaseLock;

public abstract class AppDatabase extends p_2 {
    public abstract PlayLogDao getPlayLogDao();

    public static volatile AppDatabase instance;
    public static final DatabaseLock databaseLock = new DatabaseLock(3);

}

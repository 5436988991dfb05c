package com.obdetro.react.modules.sqlite;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.evsafen.sdk.db.DBManager;
import com.evsafen.sdk.utils.ApplicationUtil;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** RNXSQLite over the SQLCipher stand-in, which hands on to android.database.sqlite. */
@RunWith(RobolectricTestRunner.class)
public class SQLiteModuleTest {

    private static final String DB = "goods.db";
    private SQLiteModule module;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationUtil.init(app);
        module = new SQLiteModule(new ReactApplicationContext(app));

        Outcome open = new Outcome();
        module.openDatabase(DB, 1, open.promise());
        assertEquals(0, ((ReadableMap) open.resolved()).getInt("version"));
        Outcome create = new Outcome();
        module.upgradeDatabase(DB, array("CREATE TABLE goods(id INTEGER PRIMARY KEY, name TEXT, price REAL)"),
                1, 0, create.promise());
        assertEquals("succ", create.resolved());
    }

    @After
    public void tearDown() throws Exception {
        closeAndDelete(DB);
    }

    private void closeAndDelete(String db) throws Exception {
        Outcome close = new Outcome();
        module.closeDatabase(db, close.promise());
        close.resolved();
        Outcome delete = new Outcome();
        module.deleteDatabase(db, delete.promise());
        delete.resolved();
    }

    @Test
    public void storesRowsWithParametersAndQueriesThemBack() throws Exception {
        insert(1, "apple", 3.5);
        insert(2, "pear", 2.0);

        Outcome query = new Outcome();
        module.query(DB, "SELECT name, price FROM goods WHERE price > ? ORDER BY name", array("1"), query.promise());
        ReadableArray rows = (ReadableArray) query.resolved();

        assertEquals(2, rows.size());
        assertEquals("apple", rows.getMap(0).getString("name"));
        assertEquals(3.5, rows.getMap(0).getDouble("price"), 1e-6);
        assertEquals("pear", rows.getMap(1).getString("name"));
    }

    @Test
    public void duplicateKeyIsRejectedWithTheConstraintCode() throws Exception {
        insert(1, "apple", 3.5);

        Outcome again = new Outcome();
        module.execSQL(DB, "INSERT INTO goods(id, name, price) VALUES(?, ?, ?)", array(1, "plum", 1.0), again.promise());

        assertEquals("19", ((ReadableMap) again.rejected()).getString("code"));
    }

    @Test
    public void rolledBackTransactionLeavesNoRows() throws Exception {
        Outcome begin = new Outcome();
        module.beginTransaction(DB, array("INSERT INTO goods(name, price) VALUES('fig', 4)"), begin.promise());
        assertEquals("succ", begin.resolved());
        Outcome rollback = new Outcome();
        module.rollbackTransaction(DB, rollback.promise());
        assertEquals("succ", rollback.resolved());

        Outcome query = new Outcome();
        module.query(DB, "SELECT * FROM goods", array(), query.promise());
        assertEquals(0, ((ReadableArray) query.resolved()).size());
    }

    @Test
    public void numberParameterFindsTheRowAndLargeIntegersComeBackWhole() throws Exception {
        Outcome insert = new Outcome();
        module.execSQL(DB, "INSERT INTO goods(id, name, price) VALUES(?, ?, ?)", array(1700000000123.0, "clock", 9.5), insert.promise());
        assertEquals("succ", insert.resolved());

        Outcome query = new Outcome();
        module.query(DB, "SELECT id FROM goods WHERE price = ?", array(9.5), query.promise());
        ReadableArray rows = (ReadableArray) query.resolved();

        assertEquals(1, rows.size());
        assertEquals(1700000000123.0, rows.getMap(0).getDouble("id"), 0);
    }

    @Test
    public void failedCreateStatementLeavesTheDatabaseNewForTheNextOpen() throws Exception {
        // A module of its own, so the open of setUp, still winding down, keeps its statements.
        SQLiteModule other = new SQLiteModule(new ReactApplicationContext(RuntimeEnvironment.getApplication()));
        String db = "broken.db";
        Outcome open = new Outcome();
        other.openDatabase(db, 1, open.promise());
        assertEquals(0, ((ReadableMap) open.resolved()).getInt("version"));
        Outcome create = new Outcome();
        other.upgradeDatabase(db, array("CREATE TABLE a(x)", "CREATE TABLE b("), 1, 0, create.promise());
        create.rejected();
        Thread.sleep(300); // the failed open thread winds down

        Outcome again = new Outcome();
        other.openDatabase(db, 1, again.promise());
        assertEquals(0, ((ReadableMap) again.resolved()).getInt("version"));
        Outcome retry = new Outcome();
        other.upgradeDatabase(db, array("CREATE TABLE a(x)"), 1, 0, retry.promise());
        assertEquals("succ", retry.resolved());
    }

    @Test
    public void opensMadeTogetherEachGetTheirOwnStatementsAndPromise() throws Exception {
        // stock.db is opened while shelf.db still waits for its statements.
        Outcome shelf = new Outcome();
        module.openDatabase("shelf.db", 1, shelf.promise());
        assertEquals(0, ((ReadableMap) shelf.resolved()).getInt("version"));
        Outcome stock = new Outcome();
        module.openDatabase("stock.db", 1, stock.promise());
        Outcome createShelf = new Outcome();
        module.upgradeDatabase("shelf.db", array("CREATE TABLE shelf(x)"), 1, 0, createShelf.promise());
        assertEquals("succ", createShelf.resolved());
        assertEquals("stock.db", ((ReadableMap) stock.resolved()).getString("databaseName"));
        Outcome createStock = new Outcome();
        module.upgradeDatabase("stock.db", array("CREATE TABLE stock(x)"), 1, 0, createStock.promise());
        assertEquals("succ", createStock.resolved());

        // Two open databases opened again together; DBManager's lock holds both open threads back
        // until both calls are made.
        Outcome goods = new Outcome();
        Outcome shelfAgain = new Outcome();
        synchronized (DBManager.getInstance()) {
            module.openDatabase(DB, 1, goods.promise());
            module.openDatabase("shelf.db", 1, shelfAgain.promise());
        }
        assertEquals(DB, ((ReadableMap) goods.resolved()).getString("databaseName"));
        assertEquals("shelf.db", ((ReadableMap) shelfAgain.resolved()).getString("databaseName"));

        closeAndDelete("shelf.db");
        closeAndDelete("stock.db");
    }

    private void insert(int id, String name, double price) throws Exception {
        Outcome insert = new Outcome();
        module.execSQL(DB, "INSERT INTO goods(id, name, price) VALUES(?, ?, ?)", array(id, name, price), insert.promise());
        assertEquals("succ", insert.resolved());
    }

    private static ReadableArray array(Object... values) {
        return Arguments.fromList(Arrays.asList(values));
    }

    /** A promise as JS holds it: the first outcome, resolve or reject, arrives in the queue. */
    private static class Outcome {
        private final LinkedBlockingQueue<Object[]> queue = new LinkedBlockingQueue<>();

        Promise promise() {
            return new PromiseImpl(new Callback() {
                @Override
                public void invoke(Object... args) {
                    queue.add(new Object[]{"resolve", args[0]});
                }
            }, new Callback() {
                @Override
                public void invoke(Object... args) {
                    queue.add(new Object[]{"reject", args[0]});
                }
            });
        }

        Object resolved() throws InterruptedException {
            return take("resolve");
        }

        Object rejected() throws InterruptedException {
            return take("reject");
        }

        private Object take(String kind) throws InterruptedException {
            Object[] o = queue.poll(10, TimeUnit.SECONDS);
            if (o == null) {
                throw new AssertionError("promise not settled");
            }
            assertEquals(String.valueOf(o[1]), kind, o[0]);
            return o[1];
        }
    }
}

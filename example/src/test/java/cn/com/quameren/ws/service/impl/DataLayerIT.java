/*
 * Exercises managers, page builders and Guice modules directly, without HTTP, against the database
 * set up by the modules configuration. One injector is built in createInjector and supplies
 * ItemManagerImpl, DocManager and DbManagerImpl to every test. Each test instance gives its items
 * a unique name prefix and filters by it, so leftover rows do not change expected counts. Tests
 * that set a tenant context rely on signOut to clear it afterwards.
 */
package cn.com.quameren.ws.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.com.quameren.example.ExampleServer;
import cn.com.quameren.partner.PartnerServer;
import cn.com.quameren.sae.SaeUtils;
import cn.com.quameren.sae.context.SAEContext;
import cn.com.quameren.util.Page;
import cn.com.quameren.ws.guice.BasicGuiceServletModule;
import cn.com.quameren.ws.guice.DeployEnvironment;
import cn.com.quameren.ws.guice.GuicePrivateModule;
import cn.com.quameren.ws.guice.JerseyContainerExceptionHandler;
import cn.com.quameren.ws.guice.MybatisDataBaseModule;
import cn.com.quameren.ws.ibatis.mapper.BaseMapper;
import cn.com.quameren.ws.ibatis.model.BaseExample;
import cn.com.quameren.ws.model.Doc;
import cn.com.quameren.ws.model.Item;
import cn.com.quameren.ws.service.DocManager;
import cn.com.quameren.ws.service.ItemManager;
import cn.com.quameren.ws.util.ComplexQueryPageBuilder;
import cn.com.quameren.ws.util.JSONReader;
import cn.com.quameren.ws.util.JSONWriter;
import cn.com.quameren.ws.util.PageBuilder;
import cn.com.quameren.ws.util.complexquery.DBKindFactory;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.Module;
import com.google.inject.name.Names;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The data-layer jobs that applications call in code, through the framework's modules on MariaDB. */
public class DataLayerIT {

    /**
     * Namespace of ItemMapper's statements; the trailing dot lets a statement name be appended,
     * e.g. ITEMS + "selectNames".
     */
    private static final String ITEMS = "cn.com.quameren.ws.ibatis.mapper.ItemMapper.";

    private static Injector injector;

    private static ItemManagerImpl items;

    /**
     * JUnit creates a new instance for every test, so each test filters by its own prefix and
     * cannot see another test's items.
     */
    private final String prefix = "dl-" + System.nanoTime() + "-";

    @BeforeClass
    public static void createInjector() throws Exception {
        Connection connection = DriverManager.getConnection("jdbc:mysql://localhost:3306/quameren?useSSL=false",
                "quameren", "quameren");
        // Dropping and re-creating doc gives tenantScoping an empty table, so its counts include
        // only the rows it inserts.
        connection.createStatement().execute("DROP TABLE IF EXISTS doc");
        connection.createStatement().execute("CREATE TABLE doc (id BIGINT AUTO_INCREMENT PRIMARY KEY, "
                + "title VARCHAR(100), security_domain INT)");
        connection.close();
        // Must come before the injector is built so anything reading configpath while the modules
        // are created sees this folder.
        ExampleServer.useConfig("src/test/config/modules");
        injector = Guice.createInjector(new GuicePrivateModule("quameren", "test", bindings("Item", "Doc", "Db")));
        // The cast gives access to the statement helpers and the session factory that the
        // ItemManager interface does not declare.
        items = (ItemManagerImpl) injector.getInstance(ItemManager.class);
    }

    /**
     * Clears any tenant context set by a test so it cannot carry over into the next test.
     */
    @After
    public void signOut() {
        SaeUtils.setContext(null);
    }

    /**
     * Builds the name map the modules take, keyed by model names, with an empty value for each.
     */
    private static Map<String, String> bindings(String... names) {
        Map<String, String> bindings = new HashMap<String, String>();
        for (String name : names) {
            bindings.put(name, "");
        }
        return bindings;
    }

    private List<Item> insertItems(String... suffixes) {
        List<Item> inserted = new ArrayList<Item>();
        for (String suffix : suffixes) {
            Item item = new Item();
            item.setName(prefix + suffix);
            // Each insert must affect exactly one row; the item keeps the generated id that later
            // lookups use.
            assertEquals(1, items.insert(item));
            inserted.add(item);
        }
        return inserted;
    }

    /**
     * Matches names against the prefix plus a LIKE pattern, e.g. "%" for all of this test's items
     * or "a" for one, ordered by name.
     */
    private BaseExample named(String pattern) {
        BaseExample example = items.getExample();
        example.or().andPropertyLike(prefix + pattern, "name");
        example.setOrderByClause("name");
        return example;
    }

    private static List<String> names(List<Item> list) {
        List<String> names = new ArrayList<String>();
        for (Item item : list) {
            names.add(item.getName());
        }
        return names;
    }

    @Test
    public void managerReadsAndWrites() {
        List<Item> abc = insertItems("a", "b", "c");
        Item a = abc.get(0);
        BaseExample all = named("%");
        // Names sort as a, b, c; the true-flag and WithBLOBs variants must return the same rows as
        // the plain calls.
        assertEquals(Arrays.asList(prefix + "a", prefix + "b", prefix + "c"), names(items.listByBaseExample(all)));
        assertEquals(names(items.listByBaseExample(all)), names(items.listByBaseExample(all, true)));
        assertEquals(names(items.listByBaseExampleWithBLOBs(all)), names(items.listByBaseExampleWithBLOBs(all, true)));
        assertEquals(3, items.countByExample(all));
        assertEquals(3, items.countByExample(all, true));
        assertEquals(a.getName(), items.get(a.getId(), true).getName());
        assertEquals(items.list().size(), items.list(true).size());
        Item probe = new Item();
        probe.setName(a.getName());
        assertEquals(Arrays.asList(a.getName()), names(items.listByExample(probe, true)));
        assertEquals(names(items.listByExample(probe)), names(items.listByExample(probe, true)));

        // A logical delete keeps the row readable by id and only sets deleted; recovering clears
        // it again.
        assertEquals(1, items.logicalDelete(a));
        assertNotNull(items.get(a.getId()).getDeleted());
        assertEquals(1, items.logicalRecover(a));
        assertNull(items.get(a.getId()).getDeleted());

        BaseExample ab = items.getExample();
        ab.or().andPropertyIn(Arrays.asList(prefix + "a", prefix + "b"), "name");
        Item stamp = new Item();
        stamp.setUpdated(new Date());
        // The selective update writes only the non-null field, so a and b get an updated stamp
        // while names stay and c's updated stays null.
        assertEquals(2, items.updateByBaseExampleSelective(stamp, ab));
        assertNotNull(items.get(a.getId()).getUpdated());
        assertNull(items.get(abc.get(2).getId()).getUpdated());
        assertEquals(prefix + "a", items.get(a.getId()).getName());

        a.setName(prefix + "z");
        a.setUpdated(null);
        // The full update writes every field, so the null updated overwrites the stamp set above
        // and the new name z sorts after b and c.
        assertEquals(1, items.updateByBaseExample(a, named("a")));
        assertEquals(Arrays.asList(prefix + "b", prefix + "c", prefix + "z"), names(items.listByBaseExample(all)));
        assertNull(items.get(a.getId()).getUpdated());

        // Delete by criteria and by key each remove one row, leaving only z.
        assertEquals(1, items.deleteByBaseExample(named("b")));
        assertEquals(1, items.deleteByPrimaryKey(abc.get(2).getId()));
        assertEquals(Arrays.asList(prefix + "z"), names(items.listByBaseExample(all)));
    }

    @Test
    public void tenantScoping() throws Exception {
        // The partner server's map lists 20001 and 20002 as the children of 20001.
        Map<Integer, List<Integer>> children = new HashMap<Integer, List<Integer>>();
        children.put(20001, Arrays.asList(20001, 20002));
        PartnerServer partner = new PartnerServer(18089, children);
        partner.start();
        try {
            DocManager docs = injector.getInstance(DocManager.class);
            // Both a missing context and domain 0 are refused with the same no-tenant message
            // before any query runs.
            for (SAEContext context : new SAEContext[] { null, new SAEContext(0) }) {
                SaeUtils.setContext(context);
                try {
                    docs.countByExample(docs.getExample());
                    fail("no tenant");
                } catch (RuntimeException expected) {
                    assertEquals("多租户securityDomain不能为空", expected.getMessage());
                }
            }
            // Inserts made in context 5 keep the explicit security domains they carry, as the
            // 30001 listing below shows.
            SaeUtils.setContext(new SAEContext(5));
            for (int domain : new int[] { 20002, 30001 }) {
                Doc other = new Doc();
                other.setTitle("of " + domain);
                other.setSecurityDomain(domain);
                docs.insert(other);
            }

            SaeUtils.setContext(new SAEContext(20001));
            Doc own = new Doc();
            own.setTitle("own");
            docs.insert(own);
            // A doc inserted without a security domain takes the caller's domain.
            assertEquals(Integer.valueOf(20001), own.getSecurityDomain());
            // Criteria-based reads in domain 20001 see two rows: its own and the one stored in
            // 20002. A listing by probe object sees only the doc stored in 20001.
            assertEquals(2, docs.countByExample(docs.getExample()));
            assertEquals(2, docs.listByBaseExample(docs.getExample(), true).size());
            assertEquals(1, docs.listByExample(new Doc()).size());

            SaeUtils.setContext(new SAEContext(30001));
            // From 30001 only that domain's doc is visible.
            List<Doc> visible = docs.list();
            assertEquals(1, visible.size());
            assertEquals("of 30001", visible.get(0).getTitle());
            assertEquals(1, docs.countByExample(docs.getExample()));

            SaeUtils.setContext(new SAEContext(20001));
            Doc retitle = new Doc();
            retitle.setTitle("renamed");
            // Criteria-based update and delete are scoped the same way, each touching the two rows
            // visible to 20001.
            assertEquals(2, docs.updateByBaseExampleSelective(retitle, docs.getExample()));
            assertEquals(2, docs.deleteByBaseExample(docs.getExample()));
        } finally {
            partner.stop();
        }
    }

    @Test
    public void pageBuilderPagesManagerAndSessionQueries() throws Exception {
        insertItems("a", "b", "c");
        // Converts each item to its name without the test prefix, so page items read as a, b, c.
        PageBuilder<Item, String> builder = new PageBuilder<Item, String>(new PageBuilder.Converter<Item, String>() {
            @Override
            public String convert(Item source) {
                return source.getName().substring(prefix.length());
            }
        });
        BaseExample example = named("%");
        // Start 1 and count 2 over three rows give b and c; total pages is ceil(3 / 2) = 2, and
        // the page index is reported as 0.
        example.setLimitStart(1);
        example.setLimitCount(2);
        Page<String> page = builder.build(items, example, true);
        assertEquals(3, page.getTotalCount());
        assertEquals(0, page.getPage());
        assertEquals(2, page.getTotalPages());
        assertEquals(Arrays.asList("b", "c"), page.getItems());
        assertEquals(page.getItems(), builder.buildWithBLOBs(items, example, false).getItems());

        // Page 1 with size 2 skips the first two rows, leaving c.
        page = builder.build(items, named("%"), 1, 2, false);
        assertEquals(1, page.getPage());
        assertEquals(Arrays.asList("c"), page.getItems());
        // A null page with a negative size gives page 0 holding all three rows.
        page = builder.build(items, named("%"), null, -1, true);
        assertEquals(0, page.getPage());
        assertEquals(Arrays.asList("a", "b", "c"), page.getItems());

        // The session-based build takes named select and count statements and a raw parameter map
        // with both limit and start/count keys. Here it returns the first two names in descending
        // order with a total of 3.
        Map<String, String> statements = new HashMap<String, String>();
        statements.put("select", ITEMS + "selectByExample");
        statements.put("count", ITEMS + "countByExample");
        Map<String, Object> parameter = new HashMap<String, Object>();
        parameter.put("oredCriteria", named("%").getOredCriteria());
        parameter.put("orderByClause", "name desc");
        parameter.put("limitStart", 0);
        parameter.put("limitCount", 2);
        parameter.put("start", 0);
        parameter.put("count", 2);
        page = builder.build(items.getSqlSessionFactory().openReplicableSqlSession(true), statements, parameter, true);
        assertEquals(3, page.getTotalCount());
        assertEquals(Arrays.asList("c", "b"), page.getItems());
    }

    @Test
    public void complexQueryPagesAMappedSelect() throws Exception {
        insertItems("a", "b", "c");
        // The filter returns true for names ending in b, and those rows are left out of the page.
        ComplexQueryPageBuilder<String> builder = new ComplexQueryPageBuilder<String>(
                new ComplexQueryPageBuilder.Converter<String>() {
                    @Override
                    public String convert(Map source) {
                        return (String) source.get("name");
                    }
                }, new ComplexQueryPageBuilder.Filter<Map>() {
                    @Override
                    public boolean filter(Map item) {
                        return item.get("name").toString().endsWith("b");
                    }
                });
        Map<String, Object> parameter = new HashMap<String, Object>();
        parameter.put("name", prefix + "%");
        // Page 0 of size 2 fetches a and b, and dropping b leaves only a. The total of 3 and the
        // two pages are counted before filtering.
        Page<String> page = builder.build(ITEMS + "selectNames", parameter, 0, 2, items.getSqlSessionFactory());
        assertEquals(3, page.getTotalCount());
        assertEquals(2, page.getTotalPages());
        assertEquals(Arrays.asList(prefix + "a"), page.getItems());
        assertEquals(Arrays.asList(prefix + "c"),
                builder.build(ITEMS + "selectNames", parameter, 1, 2, items.getSqlSessionFactory()).getItems());

        BaseExample ac = items.getExample();
        ac.or().andPropertyIn(Arrays.asList(prefix + "a", prefix + "c"), "name");
        Map<String, Object> criteria = new HashMap<String, Object>();
        criteria.put("oredCriteria", ac.getOredCriteria());
        // Criteria from a BaseExample can be passed as oredCriteria to the mapper's
        // selectByExample; a and c pass the filter unchanged.
        page = builder.build(ITEMS + "selectByExample", criteria, 0, 5, items.getSqlSessionFactory());
        assertEquals(2, page.getTotalCount());
        assertEquals(Arrays.asList(prefix + "a", prefix + "c"), page.getItems());

        // A value containing quotes is removed from the map, so the select runs without the name
        // condition and counts every item.
        parameter.put("name", "x' or '1'='1");
        page = builder.build(ITEMS + "selectNames", parameter, 0, 1, items.getSqlSessionFactory());
        assertFalse(parameter.containsKey("name"));
        assertEquals(items.countByExample(items.getExample()), page.getTotalCount());

        // For offset 10 and size 5, the mysql kind appends LIMIT 10,5, while the oracle kind wraps
        // the query and keeps rownum_ above 10 and up to 15.
        assertEquals("select 1 LIMIT 10,5", DBKindFactory.creator("mysql").getLimitSql("select 1", 10, 5));
        assertEquals("select * from ( select row_.*, rownum rownum_ from (select 1) row_ ) where rownum_ > 10 "
                + "and rownum_ <= 15", DBKindFactory.creator("oracle").getLimitSql("select 1", 10, 5));
        try {
            // Kinds other than those two are refused with a RuntimeException.
            DBKindFactory.creator("db2");
            fail();
        } catch (RuntimeException expected) {
            assertEquals("不支持db2数据库", expected.getMessage());
        }
    }

    @Test
    public void dbManagerListDropsInjectedParameters() {
        insertItems("a", "b");
        DbManagerImpl db = injector.getInstance(DbManagerImpl.class);
        Map<String, Object> parameter = new HashMap<String, Object>();
        parameter.put("name", prefix + "%");
        // Two rows match this test's prefix.
        assertEquals(2, db.list(ITEMS + "selectNames", parameter).size());

        parameter.put("name", "x' or '1'='1");
        // With the third argument false the quoted value is kept and matches nothing. The default
        // call drops it and lists every item, and the key is gone afterwards.
        assertEquals(0, db.list(ITEMS + "selectNames", parameter, false).size());
        assertEquals(items.list().size(), db.list(ITEMS + "selectNames", parameter).size());
        assertFalse(parameter.containsKey("name"));
    }

    @Test
    public void statementHelpersCommitWhatTheyWrite() {
        Item item = new Item();
        item.setName(prefix + "s");
        // The statement-based insert fills in the generated id used by the select below.
        items.insert(ITEMS + "insert", item);
        assertEquals(item.getName(), items.selectOne(Item.class, ITEMS + "selectByPrimaryKey", item.getId()).getName());
        assertEquals(Integer.valueOf(items.list().size()), items.selectOneAsInt(ITEMS + "countByExample"));
        assertEquals(items.list().size(), items.list(Item.class, ITEMS + "selectByExample").size());

        item.setName(prefix + "t");
        items.update(ITEMS + "updateByPrimaryKey", item);
        assertEquals(Arrays.asList(prefix + "t"),
                names(items.list(Item.class, ITEMS + "selectByExample", named("%"))));
        // An Integer key works as well as the Long one for the select by primary key.
        assertEquals(1, items.list(Item.class, ITEMS + "selectByPrimaryKey", item.getId().intValue()).size());
        items.delete(ITEMS + "deleteByPrimaryKey", item.getId());
        // After the statement-based delete, the manager's get returns null.
        assertNull(items.get(item.getId()));
    }

    @Test
    public void perDatabaseModulesBindManagersMappersAndEnvironment() {
        Item item = insertItems("m").get(0);
        // The per-database module built from configuration must bind the same things as the
        // private module.
        Injector fromConfig = Guice.createInjector(new MybatisDataBaseModule("quameren", bindings("Item", "Db")));
        for (Injector each : new Injector[] { injector, fromConfig }) {
            // Each injector exposes the manager both under the name ItemManager and without a
            // name, and the mapper under ItemMapper.
            ItemManager named = each.getInstance(Key.get(ItemManager.class, Names.named("ItemManager")));
            assertEquals(item.getName(), named.get(item.getId()).getName());
            assertEquals(item.getName(), each.getInstance(ItemManager.class).get(item.getId()).getName());
            BaseMapper<?, ?, Long> mapper = each.getInstance(Key.get(BaseMapper.class, Names.named("ItemMapper")));
            assertEquals(item.getName(), ((Item) mapper.selectByPrimaryKey(item.getId())).getName());
            assertNotNull(each.getInstance(DbManagerImpl.class).getSqlSessionFactory());
        }

        Injector servlet = Guice.createInjector(new BasicGuiceServletModule());
        Key<DeployEnvironment> env = Key.get(DeployEnvironment.class, Names.named("env"));
        // The basic servlet module reports prod unless setEnvironment changes it, as the test
        // value below shows.
        assertEquals("prod", servlet.getInstance(env).getEvn());
        // JSONWriter, JSONReader and the exception handler are each bound as one shared instance.
        assertSame(servlet.getInstance(JSONWriter.class), servlet.getInstance(JSONWriter.class));
        assertSame(servlet.getInstance(JSONReader.class), servlet.getInstance(JSONReader.class));
        assertSame(servlet.getInstance(JerseyContainerExceptionHandler.class),
                servlet.getInstance(JerseyContainerExceptionHandler.class));
        BasicGuiceServletModule test = new BasicGuiceServletModule();
        test.setEnvironment("test");
        assertEquals("test", Guice.createInjector(new Module[] { test }).getInstance(env).getEvn());
    }
}

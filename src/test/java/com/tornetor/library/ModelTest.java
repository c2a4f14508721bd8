/*
 * JUnit tests for Model against a fresh database in a temporary folder for each test. They cover
 * saving with ordered loading, all-or-nothing saves, updates of loaded objects, per-table deletion
 * and the three observeChanges forms. Every saveAll outcome is appended to ends, so tests assert
 * the sequence of commit results. observe subscribes, waits for the initial list, saves more
 * objects and waits for the next list.
 */
package com.tornetor.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.couchbase.lite.Database;
import com.couchbase.lite.JavaContext;
import com.couchbase.lite.Manager;
import com.tornetor.library.annotation.Table;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import rx.Observable;
import rx.observers.TestSubscriber;

public class ModelTest {

  @Table(name = "person")
  public static class Person {
    public String Id;
    public String name;
    public int age;

    public Person() {
    }

    Person(String name, int age) {
      this.name = name;
      this.age = age;
    }
  }

  /**
   * The id is the name field, so save uses the name as the document id;
   * deleteAllEmptiesOneTableOnly looks up "rex" directly.
   */
  @Table(name = "pet", id = "name")
  public static class Pet {
    public String name;
  }

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private Manager manager;

  private Database database;

  private final List<Boolean> ends = new ArrayList<>();

  @Before
  public void open() throws Exception {
    // couchbase-lite-java 1.4.1 ships its native SQLite for Linux x86 and x86_64 only.
    assumeTrue(System.getProperty("os.arch").matches("x86|i386|amd64|x86_64"));
    manager = new Manager(new JavaContext() {
      @Override
      public File getRootDirectory() {
        return folder.getRoot();
      }
    }, Manager.DEFAULT_OPTIONS);
    database = manager.getDatabase("test");
    // Model holds its database statically, so each test points it at that test's fresh database.
    Model.init(database);
  }

  @After
  public void close() {
    // manager is still null when the assumption skipped the test before the manager was built.
    if (manager != null) {
      manager.close();
    }
  }

  private void save(Object... objects) {
    Model.saveAll(Arrays.asList(objects), ends::add);
  }

  private static String names(List<Person> persons) {
    List<String> names = new ArrayList<>();
    for (Person person : persons) {
      names.add(person.name);
    }
    return String.join(" ", names);
  }

  @Test
  public void saveAllCommitsAndLoadAllOrdersByKey() throws Exception {
    save(new Person("b", 30), new Person("a", 40), new Person("c", 20));
    assertEquals(Collections.singletonList(true), ends);
    // Names a, b, c sort as a b c. Ages 30, 40, 20 sort as 20, 30, 40, which lists the people as c
    // b a.
    assertEquals("a b c", names(Model.loadAll(Person.class, "name")));
    assertEquals("c b a", names(Model.loadAll(Person.class, "age")));
  }

  @Test
  public void saveAllRollsBackTheWholeListWhenOneClassHasNoTable() throws Exception {
    // new Object() has no @Table, so its save throws after the Person was written. A false result
    // and zero documents show the Person's write was undone too.
    save(new Person("a", 1), new Object());
    assertEquals(Collections.singletonList(false), ends);
    assertEquals(0, database.getDocumentCount());
  }

  @Test
  public void savingALoadedObjectUpdatesItsDocument() throws Exception {
    save(new Person("a", 1));
    Person loaded = Model.loadAll(Person.class, "name").get(0);
    loaded.age = 2;
    // loaded carries the document id, so this updates the document instead of adding one: still
    // one document, now age 2.
    save(loaded);
    assertEquals(Arrays.asList(true, true), ends);
    assertEquals(1, database.getDocumentCount());
    assertEquals(2, Model.loadAll(Person.class, "name").get(0).age);
  }

  @Test
  public void deleteAllEmptiesOneTableOnly() throws Exception {
    Pet pet = new Pet();
    pet.name = "rex";
    save(new Person("a", 1), pet);
    assertNotNull(database.getExistingDocument("rex"));
    Model.deleteAll(Person.class);
    assertEquals(0, Model.loadAll(Person.class, "name").size());
    // The Pet document's type is pet, so the Person map function never emitted it.
    assertEquals(1, Model.loadAll(Pet.class, "name").size());
  }

  /** The first two lists seen, each one's names sorted, with {@code more} saved after the first. */
  private List<String> observe(Observable<List<Person>> changes, Object... more) {
    TestSubscriber<List<Person>> subscriber = new TestSubscriber<>();
    changes.subscribe(subscriber);
    // The first value is the query's initial result. Waiting for it before saving keeps the new
    // objects out of it.
    assertTrue(subscriber.awaitValueCount(1, 10, TimeUnit.SECONDS));
    save(more);
    assertTrue(subscriber.awaitValueCount(2, 10, TimeUnit.SECONDS));
    // Unsubscribing lets Model stop the query at its next event.
    subscriber.unsubscribe();
    List<String> seen = new ArrayList<>();
    for (List<Person> persons : subscriber.getOnNextEvents().subList(0, 2)) {
      // These views order rows by _id or by an equal key, which gives no name order, so names are
      // sorted before comparing.
      persons.sort((x, y) -> x.name.compareTo(y.name));
      seen.add(names(persons));
    }
    return seen;
  }

  @Test
  public void observeChangesSeesTheWholeTable() {
    Pet pet = new Pet();
    pet.name = "rex";
    save(new Person("a", 1), pet);
    // rex is a Pet and never appears. b arrives in the second list.
    assertEquals(Arrays.asList("a", "a b"), observe(Model.observeChanges(Person.class),
        new Person("b", 2)));
  }

  @Test
  public void observeChangesFiltersByValue() {
    save(new Person("a", 1), new Person("b", 2));
    // The int 1 selects the Object overload, so setKeys filters on age: c joins, and d with age 2
    // does not.
    assertEquals(Arrays.asList("a", "a c"), observe(Model.observeChanges(Person.class, "age", 1),
        new Person("c", 1), new Person("d", 2)));
  }

  @Test
  public void observeChangesFiltersByStringValue() {
    save(new Person("a", 1), new Person("b", 2));
    // The String "a" selects the view person/name=a. The second a, aged 3, joins the list, and b
    // does not.
    assertEquals(Arrays.asList("a", "a a"), observe(Model.observeChanges(Person.class, "name", "a"),
        new Person("a", 3), new Person("b", 4)));
  }
}

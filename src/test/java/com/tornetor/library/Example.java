/*
 * Runs the library end to end against a database on disk. It calls init, then saveAll with a
 * listener that prints the commit result, then loadAll ordered by title, takes the first list of a
 * whole-table observation, calls deleteAll, and finishes with another loadAll.
 */
package com.tornetor.library;

import com.couchbase.lite.JavaContext;
import com.couchbase.lite.Manager;
import com.tornetor.library.annotation.Table;

import java.util.Arrays;

/** Saves two books, loads them by year, observes the table once, then deletes it. */
public class Example {

  @Table(name = "book")
  public static class Book {
    public String Id;
    public String title;
    public int year;

    /**
     * Jackson needs this public no-argument constructor to build Books in Model.list.
     */
    public Book() {
    }

    Book(String title, int year) {
      this.title = title;
      this.year = year;
    }

    @Override
    public String toString() {
      return title + " (" + year + ")";
    }
  }

  public static void main(String[] args) throws Exception {
    // The database lives in data/data/com.couchbase.lite.test/files/example-db under this folder.
    Manager manager = new Manager(new JavaContext("example-db"), Manager.DEFAULT_OPTIONS);
    Model.init(manager.getDatabase("example"));
    Model.saveAll(Arrays.asList(new Book("Emma", 1815), new Book("Dune", 1965)),
        committed -> System.out.println("committed: " + committed));
    // Rows are ordered by title, so Dune prints before Emma.
    System.out.println("by title: " + Model.loadAll(Book.class, "title"));
    // toBlocking().first() waits for the initial live-query result and then unsubscribes; Model
    // stops the query at its next event.
    System.out.println("observed: " + Model.observeChanges(Book.class).toBlocking().first());
    Model.deleteAll(Book.class);
    // deleteAll removed every book document, so this prints an empty list.
    System.out.println("after deleteAll: " + Model.loadAll(Book.class, "title"));
    manager.close();
  }
}

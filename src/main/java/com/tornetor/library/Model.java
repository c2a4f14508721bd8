/*
 * Maps objects of @Table classes to documents in one Couchbase Lite database and back, using
 * Jackson. init must run first, because every other method reads the static database. Queries use
 * views whose map functions are the Mapper classes, which call back into the map methods here.
 * Live queries report through the ChangeListener classes, whose changed methods all end in
 * changed. runSaveAll saves each object in order and reports the outcome to a TransactionListener.
 */
package com.tornetor.library;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.Document;
import com.couchbase.lite.Emitter;
import com.couchbase.lite.LiveQuery;
import com.couchbase.lite.Mapper;
import com.couchbase.lite.QueryEnumerator;
import com.couchbase.lite.QueryRow;
import com.couchbase.lite.View;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tornetor.library.annotation.Table;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;

/**
 * Stores objects of classes marked with {@link Table} in the Couchbase Lite database handed to
 * {@link #init}, one document per object, and hands them back as lists and live Observables.
 */
public final class Model {

  /**
   * Unknown properties are ignored because stored documents carry fields the classes lack, such as
   * type, _id and _rev. Without this, convertValue in list would throw on them.
   */
  private static final ObjectMapper MAPPER = new ObjectMapper()
      .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

  /**
   * Only init sets this. Calling anything else before init dereferences null.
   */
  private static Database database;

  public static void init(Database database) {
    Model.database = database;
  }

  public static void saveAll(List list, TransactionListener listener) {
    database.runInTransaction(SaveAllTask.create(list, listener));
  }

  public static <T> List<T> loadAll(Class<T> clazz, String key) throws CouchbaseLiteException {
    // The key is part of the view name because the map function emits that field. For Person and
    // "name" the view is person/name.
    View view = view(table(clazz).name() + "/" + key, MapperLoadAll.create(clazz, key));
    return list(view.createQuery().run(), clazz);
  }

  public static void deleteAll(Class clazz) throws CouchbaseLiteException {
    View view = view(table(clazz).name(), MapperDeleteAll.create(clazz));
    // Each row's document is deleted in turn. A failing delete throws CouchbaseLiteException and
    // leaves the remaining rows in place.
    for (QueryRow row : view.createQuery().run()) {
      row.getDocument().delete();
    }
  }

  public static <T> Observable<List<T>> observeChanges(Class<T> clazz) {
    // defer runs ObserveChangesFunc at each subscription, so every subscriber gets its own
    // Observable and its own live query.
    return Observable.defer(ObserveChangesFunc.create(clazz));
  }

  public static <T> Observable<List<T>> observeChanges(Class<T> clazz, String key, Object value) {
    // A String argument selects the overload below at compile time. This overload therefore serves
    // non-String values, such as the int 1 in ModelTest, which is boxed to Integer.
    return Observable.create(OnSubscribeByKey.create(clazz, key, value));
  }

  public static <T> Observable<List<T>> observeChanges(Class<T> clazz, String key, String value) {
    return Observable.create(OnSubscribeByValue.create(clazz, key, value));
  }

  private static void observar(Class clazz, Subscriber subscriber) {
    View view = view(table(clazz).name(), MapperObservar.create(clazz));
    LiveQuery query = view.createQuery().toLiveQuery();
    // The listener is added before start so that the result of the first run, the table's current
    // rows, reaches the subscriber.
    query.addChangeListener(ChangeListenerObservar.create(query, subscriber, clazz));
    query.start();
  }

  private static Table table(Class clazz) {
    Table table = (Table) clazz.getAnnotation(Table.class);
    if (table == null) {
      // Classes without @Table fail here. Within runSaveAll this exception is caught and turns
      // into a false result.
      throw new IllegalArgumentException(clazz.getName() + " has no @Table");
    }
    return table;
  }

  private static View view(String name, Mapper map) {
    View view = database.getView(name);
    // mapDeleteAll and mapObservar both use the bare table name and emit identical rows. Sharing
    // that view under version "1" therefore yields the same index either way.
    view.setMap(map, "1");
    return view;
  }

  private static <T> List<T> list(QueryEnumerator rows, Class<T> clazz) {
    List<T> list = new ArrayList<T>();
    for (QueryRow row : rows) {
      // Rows keep the view's key order, and each row's document properties are converted back to
      // the class.
      list.add(MAPPER.convertValue(row.getDocument().getProperties(), clazz));
    }
    return list;
  }

  private static void save(Object object) throws CouchbaseLiteException {
    Table table = table(object.getClass());
    Map<String, Object> properties = MAPPER.convertValue(object, Map.class);
    Object id = properties.get(table.id());
    // A null id gets a new document with a generated id. Otherwise getDocument returns the
    // document with that id, creating it if absent, as Pet's "rex" shows.
    Document document = id == null ? database.createDocument() : database.getDocument(id.toString());
    // The document id is written back into the id field. A loaded object therefore carries it, and
    // saving that object again updates the same document.
    properties.put(table.id(), document.getId());
    // Every map function filters on this type tag through isOfTable.
    properties.put("type", table.name());
    if (document.getCurrentRevisionId() != null) {
      // An existing document needs its current revision in putProperties or the update is rejected
      // as a conflict. A new document has no revision yet.
      properties.put("_rev", document.getCurrentRevisionId());
    }
    document.putProperties(properties);
  }

  private static boolean isOfTable(Class clazz, Map document) {
    // Comparing from the table name means a document without type (get returns null) never
    // matches.
    return table(clazz).name().equals(document.get("type"));
  }

  private static void changed(LiveQuery query, Subscriber subscriber, Class clazz,
      LiveQuery.ChangeEvent event) {
    // A query is stopped only here, so it stops on the first event after the subscriber has
    // unsubscribed, and that event is dropped.
    if (subscriber.isUnsubscribed()) {
      query.stop();
    } else if (event.getError() != null) {
      subscriber.onError(event.getError());
    } else {
      // Each event carries the whole current result, so subscribers receive full lists, not
      // differences.
      subscriber.onNext(list(event.getRows(), clazz));
    }
  }

  static void mapLoadAll(Class clazz, String key, Map document, Emitter emitter) {
    if (isOfTable(clazz, document)) {
      // The key field's value becomes the row key and the row value is null. Ages 30, 40 and 20
      // therefore come out as 20, 30, 40.
      emitter.emit(document.get(key), null);
    }
  }

  static void subscribeObservar(Class clazz, Subscriber subscriber) {
    observar(clazz, subscriber);
  }

  static Observable createObservable(Class clazz) {
    return Observable.create(OnSubscribeObservar.create(clazz));
  }

  static void mapObservar(Class clazz, Map document, Emitter emitter) {
    mapDeleteAll(clazz, document, emitter);
  }

  static void changedObservar(LiveQuery query, Subscriber subscriber, Class clazz,
      LiveQuery.ChangeEvent event) {
    changed(query, subscriber, clazz, event);
  }

  static boolean runSaveAll(List list, TransactionListener listener) {
    try {
      for (Object object : list) {
        // The first exception stops the loop. Either way the listener is told the outcome before
        // this method returns it.
        save(object);
      }
    } catch (Exception e) {
      listener.onTransactionEnd(false);
      return false;
    }
    listener.onTransactionEnd(true);
    return true;
  }

  static void mapDeleteAll(Class clazz, Map document, Emitter emitter) {
    if (isOfTable(clazz, document)) {
      emitter.emit(document.get("_id"), null);
    }
  }

  static void mapByKey(Class clazz, String key, Map document, Emitter emitter) {
    // The rows and the view name table/key are the same as loadAll's, so both share one index.
    mapLoadAll(clazz, key, document, emitter);
  }

  static void changedByKey(LiveQuery query, Subscriber subscriber, Class clazz,
      LiveQuery.ChangeEvent event) {
    changed(query, subscriber, clazz, event);
  }

  static void subscribeByKey(Class clazz, String key, Object value, Subscriber subscriber) {
    View view = view(table(clazz).name() + "/" + key, MapperByKey.create(clazz, key));
    LiveQuery query = view.createQuery().toLiveQuery();
    // Only rows whose emitted key equals value are returned. Keys are compared as JSON values, so
    // Integer 1 matches documents with age 1.
    query.setKeys(Collections.singletonList(value));
    query.addChangeListener(ChangeListenerByKey.create(query, subscriber, clazz));
    query.start();
  }

  static void mapByValue(Class clazz, String key, String value, Map document,
      Emitter emitter) {
    // value.equals comes first, so a document missing the field simply fails the test. value
    // itself must not be null.
    if (isOfTable(clazz, document) && value.equals(document.get(key))) {
      emitter.emit(document.get("_id"), null);
    }
  }

  static void changedByValue(LiveQuery query, Subscriber subscriber, Class clazz,
      LiveQuery.ChangeEvent event) {
    changed(query, subscriber, clazz, event);
  }

  static void subscribeByValue(Class clazz, String key, String value, Subscriber subscriber) {
    // The view name includes the value because the map function fixes it. For Person, name and "a"
    // the view is person/name=a.
    View view = view(table(clazz).name() + "/" + key + "=" + value,
        MapperByValue.create(clazz, key, value));
    LiveQuery query = view.createQuery().toLiveQuery();
    query.addChangeListener(ChangeListenerByValue.create(query, subscriber, clazz));
    query.start();
  }
}

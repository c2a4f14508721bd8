/*
 * Map function for Model.observar on the view named after the table. Model.mapObservar reuses
 * mapDeleteAll and emits each table document under its _id, so the live query covers the whole
 * table.
 */
package com.tornetor.library;

import com.couchbase.lite.Emitter;
import com.couchbase.lite.Mapper;

import java.util.Map;

/**
 * Map function holding only a class. Each document and its emitter are forwarded to Model with it.
 */
final class MapperObservar implements Mapper {

  private final Class clazz;

  private MapperObservar(Class clazz) {
    this.clazz = clazz;
  }

  private static Mapper get(Class clazz) {
    return new MapperObservar(clazz);
  }

  @Override
  public void map(Map document, Emitter emitter) {
    Model.mapObservar(clazz, document, emitter);
  }

  public static Mapper create(Class clazz) {
    return new MapperObservar(clazz);
  }
}

/*
 * Declares the data-access contract shared by the entity DAOs. Single and batch inserts reject
 * conflicting rows, while upsertAll replaces them. Deletes and updates report the number of rows
 * they affect, and getAll returns an observable full listing.
 */
package com.project.gugu.music.service.database;

import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Update;

import io.reactivex.Flowable;

import java.util.Collection;
import java.util.List;

public interface BasicDao<Entity> {
    @Insert(onConflict = OnConflictStrategy.FAIL)
    long insert(final Entity entity);

    @Insert(onConflict = OnConflictStrategy.FAIL)
    List<Long> insertAll(final Entity... entities);

    @Insert(onConflict = OnConflictStrategy.FAIL)
    List<Long> insertAll(final Collection<Entity> entities);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    List<Long> upsertAll(final Collection<Entity> entities);

    Flowable<List<Entity>> getAll();

    @Delete
    int delete(final Entity entity);

    @Delete
    int delete(final Collection<Entity> entities);

    @Update
    int update(final Entity entity);

    @Update
    int update(final Collection<Entity> entities);

    /**
     * Carries no Room annotation, so each implementing DAO must supply its own
     * lookup-then-update-or-insert logic.
     */
    long upsert(final Entity entity);
}

/*
 * Pairs an ad id and placement with two flags that any thread may read or write. The base cache()
 * and show() do nothing.
 */
package com.brararia.sige.ad;

/**
 * One advertisement entry of an ad helper: its id, whether it is loaded and whether it is cached
 * again after a show. cache() and show() are the hooks that subclasses extend with the SDK calls.
 */
public class AdInfo
{
   private final String m_id;
   private final String m_placement;
   /**
    * Volatile, so a write on one thread is seen by reads on other threads without a lock.
    */
   private volatile boolean m_available = false;
   private volatile boolean m_autoCache = true;

   public AdInfo( String id, String placement )
   {
      m_id = id;
      m_placement = placement;
   }

   public String id()
   {
      return m_id;
   }

   /**
    * A null id and an empty id both count as invalid.
    */
   public boolean isValid()
   {
      return m_id != null && !m_id.isEmpty();
   }

   public boolean available()
   {
      return m_available;
   }

   public void setAvailable( boolean available )
   {
      m_available = available;
   }

   public boolean autoCache()
   {
      return m_autoCache;
   }

   public void setAutoCache( boolean autoCache )
   {
      m_autoCache = autoCache;
   }

   public void cache()
   {
   }

   public void show()
   {
   }

   @Override
   public String toString()
   {
      // Example: id "break", placement "main" and loaded give "break@main (loaded)"; an empty
      // placement drops the "@" part. The placement must be non-null, because isEmpty is called on
      // it.
      return m_id + ( m_placement.isEmpty() ? "" : "@" + m_placement ) + ( m_available ? " (loaded)" : "" );
   }
}

/*
 * Looks up resource ids by name at run time through Resources.getIdentifier. Styleable ids and
 * arrays are read by reflection from the nested styleable class of the app's R class. The package
 * name is cached in a static field by the first call that passes a Context. It is reused both for
 * later lookups and for loading R. unbindDrawables walks a view tree to detach drawables, clear
 * images and remove children.
 */
package com.android.prodvd.utils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

public class res {
	/**
	 * Set from the first Context seen and never updated, so a later Context from another package
	 * still resolves against the first package.
	 */
	private static String m_ResourcesPackageName = null;

	private static void cachePackageName(Context con) {
		if (m_ResourcesPackageName == null)
			m_ResourcesPackageName = con.getPackageName();
	}

	/**
	 * Unlike the other id lookups, this one takes the package name from the given Context instead
	 * of the cache. getIdentifier returns 0 for an unknown name.
	 */
	public static int GetAnimId(Context con, String Name) {
		cachePackageName(con);
		return con.getResources().getIdentifier(Name, "anim",
				con.getPackageName());
	}

	public static int GetId(Context con, String Name) {
		cachePackageName(con);
		return con.getResources().getIdentifier(Name, "id",
				m_ResourcesPackageName);

	}

	public static int GetDrawable(Context con, String Name) {
		cachePackageName(con);
		return con.getResources().getIdentifier(Name, "drawable",
				m_ResourcesPackageName);
	}

	public static int GetLayoutId(Context con, String Name) {
		cachePackageName(con);
		return con.getResources().getIdentifier(Name, "layout",
				m_ResourcesPackageName);
	}

	/**
	 * Returns -1 when R or R.styleable cannot be loaded. A missing field, or a field holding an
	 * int[] rather than an int, ends in a RuntimeException. getInt reads a static field, so the
	 * object passed to it is ignored.
	 */
	public static int GetStyleable(Context con, String Name) {
		cachePackageName(con);
		int result = -1;
		try {
			Class clazz = getResourceClass("styleable");
			if (clazz != null) {
				Field fld = clazz.getDeclaredField(Name);
				if (fld != null) {
					result = fld.getInt(clazz);
				}
			}
		} catch (Throwable t) {
			throw new RuntimeException("Exception finding resource identifier",
					t);
		}

		return result;
	}
	
	/**
	 * When R or R.styleable cannot be found, getStyleableArray returns an empty array, so this
	 * also returns an empty array rather than null.
	 */
	public static int[] GetStyleableArr(Context con, String Name) {
		cachePackageName(con);
		int[] k = null;
		// Styleables are not resource entries, so getIdentifier finds none; the array is read from
		// R.styleable instead.
		try {
			k = getStyleableArray(Name);
		} catch (RuntimeException ex) {
			// A missing styleable yields null.
		}
	 		
		return (k);
	}

	/**
	 * Loads the R class named from the cached package name, so cachePackageName must run first.
	 * Otherwise the name becomes "null.R", loading fails, and null is returned. Nested classes are
	 * matched by simple name, such as styleable.
	 */
	private static Class getResourceClass(String defType) {
		Class rClass = null;
		try {
			rClass = Class.forName(m_ResourcesPackageName + ".R");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (rClass != null) {
			Class[] classes = rClass.getClasses();
			for (Class clazz : classes) {
				if (defType.equals(clazz.getSimpleName())) {
					return clazz;
				}
			}
		}
		return null;
	}

	/**
	 * Does not call cachePackageName itself. The array is copied element by element, so callers
	 * get a new array they can change without touching R's own. Returns an empty array when R, its
	 * styleable class or an int[] field is missing; a missing field name throws.
	 */
	public static int[] getStyleableArray(String name) {
		int[] array = null;

		try {
			Class clazz = getResourceClass("styleable");
			if (clazz != null) {
				Field fld = clazz.getDeclaredField(name);
				if (fld != null) {
					Object o = fld.get(clazz);
					if (o instanceof int[]) {
						array = new int[Array.getLength(o)];
						for (int i = 0; i < Array.getLength(o); i++) {
							array[i] = Array.getInt(o, i);
						}
					}
				}
			}
		} catch (Throwable t) {
			throw new RuntimeException("Exception finding styleable", t);
		}

		if (array == null) {
			array = new int[0];
		}

		return array;
	}
	
	/**
	 * Releases a view tree depth first: an ImageView loses its image, a background loses its
	 * callback, and children of a non-AdapterView group are removed after being unbound. A null
	 * view does nothing.
	 */
	public static void unbindDrawables(View view) {
	    LogManager.writeDebug("start unbindDrawables...");
	    if(view!= null) {
	        if(view instanceof ImageView) {
	            ImageView img = (ImageView)view;
	            if(img.getDrawable() instanceof BitmapDrawable) {
	                if(!((BitmapDrawable)img.getDrawable()).getBitmap().isRecycled()) {
	                    // Recycles the bitmap only on API levels below 11; on later levels it is
	                    // only detached from the view.
	                    if(Build.VERSION.SDK_INT < 11) {
	                        ((BitmapDrawable)img.getDrawable()).getBitmap().recycle();
	                    }
	                }
	            }
	            img.setImageBitmap(null);
	            img.getDrawable().setCallback(null);
	            img.setImageDrawable(null);
	            img.getResources().flushLayoutCache();
	            img.destroyDrawingCache();
	            LogManager.writeDebug("ImageView ---------  Delete Cache ");
	        }
	        // Clearing the callback stops the background drawable from keeping a reference back to
	        // this view.
	        if(view.getBackground() != null) {
	            LogManager.writeDebug("getBackground ---------  Delete Cache ");
	            view.getBackground().setCallback(null);
	            view.getResources().flushLayoutCache();
	        }
	        if(view instanceof ViewGroup) {
	            // The child count is read again on each pass, so the bound shrinks as children are
	            // removed.
	            for(int i=0; i < ((ViewGroup)view).getChildCount(); i++) {
	                LogManager.writeDebug("before unbindChild");
	                unbindDrawables(((ViewGroup)view).getChildAt(i));
	                LogManager.writeDebug("after unbindChild");
	                // AdapterView does not support removeViewAt, so its children are only unbound.
	                // Otherwise each removal moves the next child down to i, so i steps back by one.
	                if(!(view instanceof AdapterView)) {
	                    LogManager.writeDebug("remove ------"+view);
	                    ((ViewGroup)view).removeViewAt(i--);
	                }
	                LogManager.writeDebug("removed!");
	            }
	        }
	        LogManager.writeDebug("Destroying drawing cache...");
	        view.destroyDrawingCache();
	        LogManager.writeDebug("finish unbindDrawables");
	    }
	}
}

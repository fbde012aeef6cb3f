/*
 * Runs in-app billing through OpenIAB with a Google Play store, passing results to native
 * callbacks. setup parses per-store keys and SKU mappings, builds the static helper and, once
 * setup succeeds, calls requestInfo to query details and ownership for the registered product and
 * subscription ids. The inventory listener reports product info, restores non-consumables and
 * consumes owned consumables, then marks the object ready; buy works only after that. Each
 * purchase carries a random hex payload held in m_payloads and accepted once on completion, and
 * consumables count as bought only after consumption succeeds. Listener results are moved to the
 * UI thread before native callbacks run.
 */
package com.brararia.sige;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.onepf.oms.OpenIabHelper;
import org.onepf.oms.appstore.GooglePlay;
import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Inventory;
import org.onepf.oms.appstore.googleUtils.Purchase;
import org.onepf.oms.appstore.googleUtils.SkuDetails;

public class Purchases
{
	private static String TAG = "IAP";
	/**
	 * Joins internal ids to store ids; it is static, so setPrefix affects every instance.
	 */
	private static String s_prefix = "";

	private static SecureRandom s_random = null;
	/**
	 * Static so handleActivityResult can reach it without an instance; each setup call replaces
	 * it.
	 */
	private static OpenIabHelper m_helper = null;

	private static final char[] hexArray = "0123456789ABCDEF".toCharArray();

	private Set<String> m_purchases = null;
	private Set<String> m_subsribtions = null;
	/**
	 * Payloads issued by nextPayload and not yet matched by a finished purchase.
	 */
	private Set<String> m_payloads = null;

	private Activity m_activity = null;

	/**
	 * Set after a successful inventory query; buy checks it through available.
	 */
	private boolean m_ready = false;
	/**
	 * Set when billing setup succeeds; requestInfo does nothing until then.
	 */
	private boolean m_setupDone = false;

	// Native callbacks
	public static native void bought(String aProduct);

	public static native void failed(String aProduct, int error, String msg);

	public static native boolean isConsumable(String aProduct);

	public static native void restoreBought(String aProduct);

	public static native void purchasesReady();

	public static native void updateInfo(String aProduct, String name,
			String description, String price);

	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener()
	{
		public void onQueryInventoryFinished(IabResult result,
				final Inventory inventory)
		{
			m_activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					if (!result.isFailure())
					{
						// update the UI
						for (Map.Entry<String, SkuDetails> entry : inventory.mSkuMap
								.entrySet())
						{
							// Store SKUs are mapped back to internal ids before they reach native
							// code.
							String product = storeIdToInternalIs(entry
									.getKey());
							SkuDetails sku = entry.getValue();
							updateInfo(product, sku.getTitle(),
									sku.getDescription(), sku.getPrice());
						}

						for (Map.Entry<String, Purchase> entry : inventory.mPurchaseMap
								.entrySet())
						{
							String product = storeIdToInternalIs(entry
									.getKey());
							// Owned non-consumables are restored; owned consumables are consumed,
							// and mConsumeFinishedListener then reports them through bought.
							if (!isConsumable(product))
							{
								restoreBought(product);
							}
							else
							{
								try
								{
									m_helper.consumeAsync(entry.getValue(),
											mConsumeFinishedListener);
								}
								catch (IllegalStateException e)
								{
									// An IllegalStateException ends the loop early, so m_ready is
									// not set and purchasesReady is not called.
									return;
								}
							}
						}
						m_ready = true;
						purchasesReady();
					}
					else
					{
						Log.e(TAG,
								"Failed to query inventory: "
										+ String.valueOf(result));
					}
				}
			});

		}
	};

	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
	{
		public void onIabPurchaseFinished(IabResult result,
				final Purchase purchase)
		{
			m_activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					if (purchase == null)
					{
						// Without a purchase there is no SKU, so the failure is reported with an
						// empty product id.
						failed("", result.getResponse(), result.getMessage());
						return;
					}

					String product = storeIdToInternalIs(purchase.getSku());

					if (result.isFailure())
					{
						failed(product, result.getResponse(),
								result.getMessage());
						return;
					}
					else if (!verifyDeveloperPayload(purchase))
					{
						// A payload this instance did not issue, or one already used, fails with
						// code -1003.
						failed(product, -1003, "Verification failed.");
						return;
					}

					// Consumables are reported only when consumption finishes; non-consumables are
					// reported at once.
					if (isConsumable(product))
					{
						try
						{
							m_helper.consumeAsync(purchase,
									mConsumeFinishedListener);
						}
						catch (IllegalStateException ex)
						{
							return;
						}
					}
					else
					{
						bought(product);
					}
				}
			});

		}
	};

	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener()
	{
		public void onConsumeFinished(final Purchase purchase,
				final IabResult result)
		{
			m_activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					Log.d(TAG, "Consumption finished. Purchase: "
							+ String.valueOf(purchase) + ", result: "
							+ String.valueOf(result));

					if (result.isSuccess())
					{
						String product = storeIdToInternalIs(purchase.getSku());
						bought(product);
					}
					else
					{
						// A failed consumption is only logged; native code gets no failed call.
						Log.e(TAG,
								"Error while consuming: "
										+ String.valueOf(result));
					}
				}
			});
		}
	};

	public Purchases(Activity aActivity)
	{
		m_activity = aActivity;
		m_purchases = new HashSet<String>();
		m_subsribtions = new HashSet<String>();
		m_payloads = new HashSet<String>();

		// SecureRandom is created once and shared by all instances.
		if (s_random == null)
			s_random = new SecureRandom();
	}

	/**
	 * Writes two uppercase hex digits per byte, high nibble first; the & 0xFF turns byte -1 into
	 * 255, giving "FF", and 16 bytes give 32 characters.
	 */
	private static String bytesToHex(byte[] bytes)
	{
		char[] hexChars = new char[bytes.length * 2];
		for (int j = 0; j < bytes.length; j++)
		{
			int v = bytes[j] & 0xFF;
			hexChars[j * 2] = hexArray[v >>> 4];
			hexChars[j * 2 + 1] = hexArray[v & 0x0F];
		}
		return new String(hexChars);
	}

	static final int RC_REQUEST = 10001; // request code for the purchase flow

	/**
	 * Returns true only when a helper exists and reports that it handled the result; false when
	 * there is no helper or it throws IllegalStateException.
	 */
	public static boolean handleActivityResult(int requestCode, int resultCode,
			Intent data)
	{
		try
		{
			if (m_helper != null
					&& m_helper.handleActivityResult(requestCode, resultCode,
							data))
			{
				return true;
			}
		}
		catch (IllegalStateException e)
		{
			return false;
		}
		return false;
	}

	// Store product ids are the short internal ids prefixed with s_prefix.

	public static String internalIdToStoreId(String aInternalId)
	{
		// With prefix "com.game" and id "gold" this gives "com.game.gold".
		return s_prefix + "." + aInternalId;
	}

	public static String storeIdToInternalIs(String aStoreId)
	{
		// Removes every occurrence of prefix plus dot, not just a leading one; e.g.
		// "com.game.gold" gives "gold".
		return aStoreId.replace(s_prefix + ".", "");
	}

	/**
	 * The list holds each internal id as given plus its store-id form, so the query covers both;
	 * e.g. {"gold"} with prefix "com.game" gives "gold" and "com.game.gold".
	 */
	private List<String> GetSkuList(Set<String> aSet)
	{
		List<String> res = new ArrayList<String>(aSet);
		for (String item : aSet)
		{
			res.add(internalIdToStoreId(item));
		}
		return res;
	}

	/**
	 * Makes 16 random bytes into a 32-character hex payload and records it so
	 * verifyDeveloperPayload can accept it once.
	 */
	private String nextPayload()
	{
		byte[] bytes = new byte[16];
		s_random.nextBytes(bytes);
		String payload = bytesToHex(bytes);
		m_payloads.add(payload);
		return payload;
	}

	public boolean available()
	{
		if (!m_ready || m_helper == null)
		{
			return false;
		}

		return true;
	}

	public void setPrefix(String aPrefix)
	{
		s_prefix = aPrefix;
	}

	/**
	 * Does nothing when billing isn't available; the result arrives later in
	 * mPurchaseFinishedListener, tied to RC_REQUEST.
	 */
	public void buy(final String aInternalId)
	{
		if (available())
		{
			m_activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						m_helper.launchPurchaseFlow(m_activity,
								internalIdToStoreId(aInternalId), RC_REQUEST,
								mPurchaseFinishedListener, nextPayload());
					}
					catch (IllegalStateException e)
					{

					}
				}
			});
		}
	}

	/**
	 * Expects an object keyed by store name, each entry with an optional key and an optional
	 * mapping from internal SKU to store SKU, e.g. {"com.google.play": {"key": "...", "mapping":
	 * {"gold": "gold_pack"}}}.
	 */
	public void setup(String setupData)
	{
		Map<String, String> keys = new HashMap<String, String>();

		try
		{
			JSONObject json = new JSONObject(setupData);
			for (Iterator<String> iter = json.keys(); iter.hasNext();)
			{
				String store = iter.next();
				// getJSONObject throws when a store's value isn't an object, which aborts the
				// whole setup.
				JSONObject data = json.getJSONObject(store);

				String key = data.optString("key");
				if (!key.isEmpty())
				{
					keys.put(store, key);
				}
				JSONObject mapping = data.optJSONObject("mapping");
				if (mapping != null)
				{
					for (Iterator<String> map = mapping.keys(); map.hasNext();)
					{
						String from = map.next();
						String to = mapping.optString(from);
						if (!from.isEmpty() && !to.isEmpty())
						{
							OpenIabHelper.mapSku(from, store, to);
						}

					}
				}
			}
		}
		catch (JSONException e)
		{
			Log.e(TAG, "JSON parse error: " + e.getMessage());
			// Any parse error returns before a helper is created, so m_helper keeps its previous
			// value.
			return;
		}

		OpenIabHelper.Options options = new OpenIabHelper.Options();

		options.checkInventory = false;
		options.storeKeys = keys;

		options.availableStores = new ArrayList<>();
		// Only Google Play is offered as a store; its key comes from the com.google.play entry and
		// is null when that entry has no key.
		options.availableStores.add(new GooglePlay(m_activity, keys
				.get("com.google.play")));

		m_helper = new OpenIabHelper(m_activity, options);
		m_activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				m_helper.startSetup(new IabHelper.OnIabSetupFinishedListener()
				{
					public void onIabSetupFinished(IabResult result)
					{
						if (!result.isSuccess())
						{
							Log.d(TAG,
									"Problem setting up in-app billing: "
											+ result);
							return;
						}

						m_setupDone = true;

						try
						{
							// On success, product info is requested straight away.
							requestInfo();
						}
						catch (IllegalStateException e)
						{

						}

					}
				});
			}
		});

	}

	/**
	 * Queries both registered lists with details included; the result goes to
	 * mGotInventoryListener, which sets m_ready.
	 */
	public void requestInfo()
	{
		if (!m_setupDone)
		{
			return;
		}

		m_activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					m_helper.queryInventoryAsync(true,
							GetSkuList(m_purchases), GetSkuList(m_subsribtions),
							mGotInventoryListener);
				}
				catch (IllegalStateException ex)
				{
				}
			}
		});
	}

	/**
	 * Ids must be registered before requestInfo runs for their details and ownership to be
	 * queried.
	 */
	public void registerPurchase(String aInternalId)
	{
		if (!m_purchases.contains(aInternalId))
		{
			m_purchases.add(aInternalId);
		}
	}

	public void registerSubscription(String aInternalId)
	{
		if (!m_subsribtions.contains(aInternalId))
		{
			m_subsribtions.add(aInternalId);
		}
	}

	/**
	 * Consumes the payload: Set.remove returns true only the first time, so each issued payload
	 * verifies at most one purchase.
	 */
	boolean verifyDeveloperPayload(Purchase p)
	{
		String payload = p.getDeveloperPayload();
		if (payload == null || payload.isEmpty())
		{
			return false;
		}
		return m_payloads.remove(payload);
	}

}

/*
 * Runs fifteen kinds of background downloads through one shared RoboSpice SpiceManager and passes
 * each response string to a listener for that kind. Every kind follows the same path: its request
 * method stores the caller's listener and checks the active network. When connected, it builds a
 * HeaderRequest for the given host and queues it on the SpiceManager under a fixed cache key. An
 * inner RequestListener later turns the outcome into an ApiRequestResult and a listener callback.
 * All of this state lives in the one instance returned by getSharedInstance, so each kind has just
 * one current listener, one current request and one result state, shared by every caller.
 * setSpiceManager must run before any request made while connected, and setPreferences before the
 * kinds that hand etagPref to their HeaderRequest.
 */
package com.nordavex.request;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

/**
 * Subclasses Activity, but getSharedInstance creates it with new; in the shown code, the only
 * Activity method it calls is finish, in themesRequest.
 */
public class JSONRequest extends Activity {
	/**
	 * Every request method calls execute on this when the device is connected, so it has to be set
	 * through setSpiceManager first; while it is still null, a connected request throws a
	 * NullPointerException.
	 */
	private SpiceManager	    m_spiceManager		=   null;	// spice manager for async requests
	
	/**
	 * Single instance shared by every caller of getSharedInstance, so the per-kind listeners and
	 * result states below are common to all screens that use it.
	 */
	private static JSONRequest  m_instance;
	// Themes
	public ApiRequestResult		    themesRequestResult			    =	ApiRequestResult.NOT_SENT;
	/**
	 * Replaced on every themesRequest call and read by ThemesRequestListener only when a response
	 * arrives, so a themes request still in flight from an earlier call reports to the newest
	 * listener.
	 */
	private OnThemesDownloaded 	    themesListener				    = 	null;
	/**
	 * Holds the HeaderRequest built by the last connected themesRequest; each connected call
	 * replaces it.
	 */
	private HeaderRequest		    themesRequest;
	// Categories
	public ApiRequestResult			categoriesRequestResult			=	ApiRequestResult.NOT_SENT;
	private OnCategoriesDownloaded 	categoriesListener			    = 	null;
	private HeaderRequest			categoriesRequest;
	// Links
	public ApiRequestResult			linksRequestResult				=	ApiRequestResult.NOT_SENT;
	private OnLinksDownloaded 		linksListener					= 	null;
	private HeaderRequest			linksRequest;
	// Events
	public ApiRequestResult			eventsRequestResult				=	ApiRequestResult.NOT_SENT;
	private OnEventsDownloaded 		eventsListener					= 	null;
	private HeaderRequest			eventsRequest;
	// News Channel
	public ApiRequestResult			newsChannelRequestResult		=	ApiRequestResult.NOT_SENT;
	private OnNewsChannelDownloaded newsChannelListener				= 	null;
	private HeaderRequest		    newsChannelRequest;
	// News Post
	public ApiRequestResult			newsPostRequestResult			=	ApiRequestResult.NOT_SENT;
	private OnNewsPostDownloaded 	newsPostListener				= 	null;
	private HeaderRequest			newsPostRequest;
	// Tweets
	public ApiRequestResult			tweetsRequestResult				=	ApiRequestResult.NOT_SENT;
	private OnTweetsDownloaded 		tweetsListener					= 	null;
	private HeaderRequest			tweetsRequest;
	// Groups
	public ApiRequestResult			groupsRequestResult				=	ApiRequestResult.NOT_SENT;
	private OnGroupsDownloaded 		groupsListener					= 	null;
	private HeaderRequest			groupsRequest;
	// Publications
	public ApiRequestResult			publicationsRequestResult		=	ApiRequestResult.NOT_SENT;
	private OnPublicationsDownloaded publicationsListener			= 	null;
	private HeaderRequest			publicationsRequest;
	// Notifications
	private ApiRequestResult		notificationsRequestResult		=	ApiRequestResult.NOT_SENT;
	/**
	 * The result states from notifications onward are private fields, unlike the nine public ones
	 * above, so outside code learns about these kinds only through their listener callbacks.
	 */
	private OnNotificationsDownloaded notificationsListener			= 	null;
	private HeaderRequest			notificationsRequest;
	// OrgLocalizations
	private ApiRequestResult		orgLocalizationsRequestResult	=	ApiRequestResult.NOT_SENT;
	private OnOrgLocalizationsDownloaded orgLocalizationsListener	= 	null;
	private HeaderRequest			orgLocalizationsRequest;
	// Status
	private ApiRequestResult		statusRequestResult				=	ApiRequestResult.NOT_SENT;
	private OnStatusDownloaded 		statusListener					= 	null;
	private HeaderRequest			statusRequest;
	// Pharmaceutical companies
	private ApiRequestResult		pharmaRequestResult				=	ApiRequestResult.NOT_SENT;
	private OnPharmaDownloaded 		pharmaListener					= 	null;
	private HeaderRequest			pharmaRequest;
	// Web Offline
	private ApiRequestResult		webOfflineRequestResult			=	ApiRequestResult.NOT_SENT;
	private OnWebOfflineDownloaded 	webOfflineListener				= 	null;
	private HeaderRequest			webOfflineRequest;
	// Address Book
	private ApiRequestResult		addressBookRequestResult		=	ApiRequestResult.NOT_SENT;
	private OnAddressBookDownloaded addressBookListener				= 	null;
	private HeaderRequest			addressBookRequest;
	
	// Etag preference
	public SharedPreferences  	etagPref;
	
	// singleton method
	public static synchronized JSONRequest getSharedInstance() {
		// The method is synchronized on the class, so concurrent first calls still end up sharing
		// one instance.
		if (m_instance==null) {
			m_instance = new JSONRequest();
		}
		return m_instance;
	}
	
	/**
	 * Only stores the reference; the manager is neither started nor stopped here, and its
	 * lifecycle stays with the caller.
	 */
	public void setSpiceManager(SpiceManager spiceManager) {
		m_spiceManager = spiceManager;
	}

	/**
	 * The stored preferences are handed to HeaderRequest.setPreferences by the themes, categories,
	 * links, events, news channel, news post, groups, publications and org localizations requests;
	 * until this is called, those requests receive null.
	 */
	public void setPreferences(SharedPreferences pref) {
		etagPref = pref;
	}
	
	// themes
	public void themesRequest(Context context, OnThemesDownloaded listener, String host) {
		// The listener is stored before the network check, so OnNoNetwork reaches this call's
		// listener, and any themes response still pending from an older call is delivered here as
		// well.
		themesListener = listener;
		
		// check for network connectivity
		ConnectivityManager cm = 
		        (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

		// getActiveNetworkInfo returns null when no network is active, and the next line treats
		// that the same as a network that exists but is not yet connected.
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		boolean isConnected = activeNetwork != null &&
		                      activeNetwork.isConnected();
		// Only the connected branch touches the SpiceManager; offline calls build no
		// HeaderRequest, so they work even before setSpiceManager has been called.
		if (isConnected) {
			// Only the themes request wraps its setup in a catch for OutOfMemoryError. On that
			// error it calls finish on this instance and makes no listener callback, and because
			// SENT is assigned last, themesRequestResult keeps whatever value it held before.
			try {
		    	// request Themes data with callback
		    	themesRequest = new HeaderRequest(host);
		    	// The string "themes" is both the key given to HeaderRequest with etagPref here
		    	// and the cache key passed to execute on the next line.
		    	themesRequest.setPreferences(etagPref, "themes");
		    	// RoboSpice runs the request asynchronously and reports back through the
		    	// ThemesRequestListener built here, carrying the caller's context.
		    	m_spiceManager.execute(themesRequest, "themes", -1L, 
		    			new ThemesRequestListener(context));	    	
		    	// Assigned only after execute returns without throwing, so an exception during
		    	// setup leaves the previous state in place.
		    	themesRequestResult = ApiRequestResult.SENT;
			} catch (OutOfMemoryError e) {
				JSONRequest.this.finish();
			}
		} else {
			// no network connectivity
			themesRequestResult = ApiRequestResult.FAILURE;
			// A null listener is allowed: the state still becomes FAILURE, and no callback is
			// made.
			if (themesListener!=null) {
				themesListener.OnNoNetwork();			
			}
		}
	}

	/**
	 * Bridges RoboSpice callbacks to themesListener and themesRequestResult. As an inner class, it
	 * reads those outer fields when a callback fires rather than when it is constructed.
	 */
	public final class ThemesRequestListener implements RequestListener<String> {
		Context m_context;

		ThemesRequestListener(Context context) {
			m_context = context;
		}

	    @Override
		 public void onRequestFailure(SpiceException spiceException) {
			 // The SpiceException is not passed on, so OnThemesFailed cannot tell a network error
			 // from any other failure RoboSpice reports.
			 themesRequestResult = ApiRequestResult.FAILURE;
			 if (themesListener!=null) {
				 themesListener.OnThemesFailed();				 
			 }
	    }
	    
	    @Override
		public void onRequestSuccess(String jsonResult) {
			 // Only a null body counts as a failure here. An empty string is non-null, so it sets
			 // SUCCESS and goes to OnThemesDownloaded unchanged.
			 if (jsonResult!=null) {
				 themesRequestResult = ApiRequestResult.SUCCESS;
				 if (themesListener!=null) {
					 themesListener.OnThemesDownloaded(jsonResult);
				 }
			 } else {
				 themesRequestResult = ApiRequestResult.FAILURE;
				 if (themesListener!=null) {
					 themesListener.OnThemesFailed();				 					 
				 }
			 }
	    }		
	}
	
	// categories
	public void categoriesRequest(Context context, OnCategoriesDownloaded listener, String host) {
		// Same steps as themesRequest, except that an OutOfMemoryError while building or queueing
		// the request is not caught here and propagates to the caller.
		categoriesListener = listener;
		// check for network connectivity
		ConnectivityManager cm = 
		        (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		boolean isConnected = activeNetwork != null &&
		                      activeNetwork.isConnected();
		if (isConnected) {
				// request Categories data with callback
		    	categoriesRequest = new HeaderRequest(host);
		    	// The key "categories" given with etagPref matches the cache key passed to execute
		    	// on the next line.
		    	categoriesRequest.setPreferences(etagPref, "categories");
		    	m_spiceManager.execute(categoriesRequest, "categories", -1L, 
		    			new CategoriesRequestListener(context));	    	
		    	categoriesRequestResult = ApiRequestResult.SENT;
		} else {
			// no network connectivity
			categoriesRequestResult = ApiRequestResult.FAILURE;
			if (categoriesListener!=null) {
				categoriesListener.OnNoNetwork();			
			}
		}
	}

	/**
	 * Mirrors ThemesRequestListener for categories: each callback writes categoriesRequestResult
	 * first, then notifies categoriesListener if one is set.
	 */
	public final class CategoriesRequestListener implements RequestListener<String> {
		Context m_context;

		CategoriesRequestListener(Context context) {
			m_context = context;
		}

	    @Override
		 public void onRequestFailure(SpiceException spiceException) {
			 categoriesRequestResult = ApiRequestResult.FAILURE;
			 if (categoriesListener!=null) {
				 categoriesListener.OnCategoriesFailed();				 
			 }
	    }
	    
	    @Override
		public void onRequestSuccess(String jsonResult) {
			 // Trace for a non-null body: the state is NOT_SENT before the first call and SENT
			 // once execute returns. It then becomes SUCCESS here, and OnCategoriesDownloaded
			 // receives the string.
			 if (jsonResult!=null) {
				 categoriesRequestResult = ApiRequestResult.SUCCESS;
				 if (categoriesListener!=null) {
					 categoriesListener.OnCategoriesDownloaded(jsonResult);				
				 }
			 } else {
				 categoriesRequestResult = ApiRequestResult.FAILURE;
				 if (categoriesListener!=null) {
					 categoriesListener.OnCategoriesFailed();
				 }
			 }
	    }		
	}
	
	// links
	public void linksRequest(Context context, OnLinksDownloaded listener, String host) {
		// Replacing the listener also redirects any links response still pending from an earlier
		// call, since LinksRequestListener reads this field when it fires.
		linksListener = listener;
			
		// check for network connectivity
		ConnectivityManager cm = 
		        (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		boolean isConnected = activeNetwork != null &&
		                      activeNetwork.isConnected();
		// A NetworkInfo that exists but reports isConnected as false, such as one still
		// connecting, takes the offline branch just like a null one.
		if (isConnected) {
	    	// request Links data with callback
	    	linksRequest = new HeaderRequest(host);
	    	linksRequest.setPreferences(etagPref, "links");
	    	m_spiceManager.execute(linksRequest, "links", -1L, 
	    			new LinksRequestListener(context));	    	
	    	linksRequestResult = ApiRequestResult.SENT;
		} else {
			// no network connectivity
			linksRequestResult = ApiRequestResult.FAILURE;
			if (linksListener!=null) {
				linksListener.OnNoNetwork();			
			}
		}
	}
	
	/**
	 * Holds no per-request data besides the context, so two links requests in flight update the
	 * same result field and notify the same listener.
	 */
	public final class LinksRequestListener implements RequestListener<String> {
		Context m_context;
	
		LinksRequestListener(Context context) {
			m_context = context;
		}
	
	    @Override
		 public void onRequestFailure(SpiceException spiceException) {
			 linksRequestResult = ApiRequestResult.FAILURE;
			 if (linksListener!=null) {
				 linksListener.OnLinksFailed();				 
			 }
	    }
	    
	    @Override
		public void onRequestSuccess(String jsonResult) {
			 // A later links response overwrites linksRequestResult, so the field reflects only
			 // whichever callback ran last.
			 if (jsonResult!=null) {
				 linksRequestResult = ApiRequestResult.SUCCESS;
				 if (linksListener!=null) {
					 linksListener.OnLinksDownloaded(jsonResult);				 					 
				 }
			 } else {
				 linksRequestResult = ApiRequestResult.FAILURE;
				 if (linksListener!=null) {
					 linksListener.OnLinksFailed();				 
				 }
			 }
	    }		
	}

	// events
	public void eventsRequest(Context context, OnEventsDownloaded listener, String host) {
		// A null listener is accepted; eventsRequestResult is still updated on every path, and
		// only the callbacks are skipped.
		eventsListener = listener;
			
		// check for network connectivity
		ConnectivityManager cm = 
		        (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		boolean isConnected = activeNetwork != null &&
		                      activeNetwork.isConnected();
		if (isConnected) {
	    	// request Events data with callback
		    	eventsRequest = new HeaderRequest(host);
		    	// Passes etagPref as it stands; if setPreferences was never called, the
		    	// HeaderRequest receives null.
		    	eventsRequest.setPreferences(etagPref, "events");
		    	m_spiceManager.execute(eventsRequest, "events", -1L, 
		    			new EventsRequestListener(context));	    	
		    	eventsRequestResult = ApiRequestResult.SENT;
		} else {
			// no network connectivity
			eventsRequestResult = ApiRequestResult.FAILURE;
			if (eventsListener != null) {
				eventsListener.OnNoNetwork();			
			}
		}
	}
	
	/**
	 * Turns RoboSpice outcomes for the events kind into eventsRequestResult values and calls on
	 * eventsListener.
	 */
	public final class EventsRequestListener implements RequestListener<String> {
		Context m_context;
	
		EventsRequestListener(Context context) {
			m_context = context;
		}
	
	    @Override
		 public void onRequestFailure(SpiceException spiceException) {
			 eventsRequestResult = ApiRequestResult.FAILURE;
			 if (eventsListener!=null) {
				 eventsListener.OnEventsFailed();				 
			 }
	    }
	    
	    @Override
		public void onRequestSuccess(String jsonResult) {
			 // For example, a body of "[]" is non-null, so the state becomes SUCCESS and
			 // OnEventsDownloaded receives "[]"; only a null body is reported as a failure.
			 if (jsonResult!=null) {
				 eventsRequestResult = ApiRequestResult.SUCCESS;
				 if (eventsListener!=null) {
					 eventsListener.OnEventsDownloaded(jsonResult);				 					 
				 }
			 } else {
				 eventsRequestResult = ApiRequestResult.FAILURE;
				 if (eventsListener!=null) {
					 eventsListener.OnEventsFailed();				 
				 }
			 }
	    }		
	}

	// news channel
	public void newsChannelRequest(Context context, OnNewsChannelDownloaded listener, String host) {
		// Offline calls report through OnNoNetwork before this method returns, so the listener
		// must be ready to handle a callback during the call itself.
		newsChannelListener = listener;
			
		// check for network connectivity
		ConnectivityManager cm = 
		        (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		boolean isConnected = activeNetwork != null &&
		                      activeNetwork.isConnected();
		if (isConnected) {		    		    
	    	// request News Channel data with callback
		    	newsChannelRequest = new HeaderRequest(host);
		    	newsChannelRequest.setPreferences(etagPref, "newsChannel");
		    	// Cache key and preference key are both "newsChannel", separate from the
		    	// "newsPost" key used by the news post kind below.
		    	m_spiceManager.execute(newsChannelRequest, "newsChannel", -1L, 
		    			new NewsChannelRequestListener(context));	    	
		    	newsChannelRequestResult = ApiRequestResult.SENT;
		} else {
			// no network connectivity
			newsChannelRequestResult = ApiRequestResult.FAILURE;
			if (newsChannelListener!=null) {
				newsChannelListener.OnNoNetwork();			
			}
		}
	}
	
	/**
	 * Same pattern as the other listeners, with results written to newsChannelRequestResult.
	 */
	public final class NewsChannelRequestListener implements RequestListener<String> {
		Context m_context;
	
		NewsChannelRequestListener(Context context) {
			m_context = context;
		}
	
	    @Override
		 public void onRequestFailure(SpiceException spiceException) {
			 newsChannelRequestResult = ApiRequestResult.FAILURE;
			 if (newsChannelListener!=null) {
				 newsChannelListener.OnNewsChannelFailed();
			 }
	    }
	    
	    @Override
		public void onRequestSuccess(String jsonResult) {
			 // The state is written before the listener is called, so code in
			 // OnNewsChannelDownloaded already sees SUCCESS in newsChannelRequestResult.
			 if (jsonResult!=null) {
				 newsChannelRequestResult = ApiRequestResult.SUCCESS;
				 if (newsChannelListener!=null) {
					 newsChannelListener.OnNewsChannelDownloaded(jsonResult);				 					 
				 }
			 } else {
				 newsChannelRequestResult = ApiRequestResult.FAILURE;
				 if (newsChannelListener!=null) {
					 newsChannelListener.OnNewsChannelFailed();				 					 
				 }
			 }
	    }		
	}

	// news post
	public void newsPostRequest(Context context, OnNewsPostDownloaded listener, String host) {
		// host is passed to HeaderRequest unchanged; this method does not build or alter the
		// address itself.
		newsPostListener = listener;
			
		// check for network connectivity
		ConnectivityManager cm = 
		        (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		boolean isConnected = activeNetwork != null &&
		                      activeNetwork.isConnected();
		if (isConnected) {
	    	// request News Post data with callback
		    	newsPostRequest = new HeaderRequest(host);
		    	// The "newsPost" key given with etagPref matches the cache key used on the next
		    	// line.
		    	newsPostRequest.setPreferences(etagPref, "newsPost");
		    	m_spiceManager.execute(newsPostRequest, "newsPost", -1L, 
		    			new NewsPostRequestListener(context));	    	
		    	newsPostRequestResult = ApiRequestResult.SENT;
		} else {
			// no network connectivity
			newsPostRequestResult = ApiRequestResult.FAILURE;
			if (newsPostListener!=null) {
				newsPostListener.OnNoNetwork();			
			}
		}
	}
	
	/**
	 * Routes news post outcomes to newsPostRequestResult and newsPostListener.
	 */
	public final class NewsPostRequestListener implements RequestListener<String> {
		Context m_context;
	
		NewsPostRequestListener(Context context) {
			m_context = context;
		}
	
	    @Override
		 public void onRequestFailure(SpiceException spiceException) {
			 newsPostRequestResult = ApiRequestResult.FAILURE;
			 if (newsPostListener!=null) {
				 newsPostListener.OnNewsPostFailed();				 
			 }
	    }
	    
	    @Override
		public void onRequestSuccess(String jsonResult) {
			 // The null-body branch and onRequestFailure end the same way, with FAILURE and
			 // OnNewsPostFailed, so listeners cannot tell them apart.
			 if (jsonResult!=null) {
				 newsPostRequestResult = ApiRequestResult.SUCCESS;
				 if (newsPostListener!=null) {
					 newsPostListener.OnNewsPostDownloaded(jsonResult);
				 }
			 } else {
				 newsPostRequestResult = ApiRequestResult.FAILURE;
				 if (newsPostListener!=null) {
					 newsPostListener.OnNewsPostFailed();				 					 
				 }
			 }
	    }		
	}
	
	// tweets
	public void tweetsRequest(Context context, OnTweetsDownloaded listener, String host) {
		// The tweets listener is replaced even when the device is offline, so the previous
		// listener stops receiving tweets callbacks from then on.
		tweetsListener = listener;
		
		// check for network connectivity
		ConnectivityManager cm = 
		        (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		boolean isConnected = activeNetwork != null &&
		                      activeNetwork.isConnected();
		if (isConnected) {
	    	// request tweets with callback
	    		tweetsRequest = new HeaderRequest(host);
	    		// Unlike the themes kind, no setPreferences call is made on this request, so
	    		// etagPref is not handed to it; the request is queued under cache key "tweets".
	    		m_spiceManager.execute(tweetsRequest, "tweets", -1L, 
	    			new TweetsRequestListener(context));	    	
	    		tweetsRequestResult = ApiRequestResult.SENT;
		} else {
			// no network connectivity
			tweetsRequestResult = ApiRequestResult.FAILURE;
			if (tweetsListener!=null) {
				tweetsListener.OnNoNetwork();			
			}
		}
	}
	
	/**
	 * Routes tweets outcomes to tweetsRequestResult and tweetsListener.
	 */
	public final class TweetsRequestListener implements RequestListener<String> {
		Context m_context;
	
		TweetsRequestListener(Context context) {
			m_context = context;
		}
	
	    @Override
		 public void onRequestFailure(SpiceException spiceException) {
			 tweetsRequestResult = ApiRequestResult.FAILURE;
			 if (tweetsListener!=null) {
				 tweetsListener.OnTweetsFailed();				 
			 }
	    }
	    
	    @Override
		public void onRequestSuccess(String jsonResult) {
			 // A non-null body sets SUCCESS and is passed on as is; this class does no parsing of
			 // the string.
			 if (jsonResult!=null) {
				 tweetsRequestResult = ApiRequestResult.SUCCESS;
				 if (tweetsListener!=null) {
					 tweetsListener.OnTweetsDownloaded(jsonResult);				 					 					 
				 }
			 } else {
				 tweetsRequestResult = ApiRequestResult.FAILURE;
				 if (tweetsListener!=null) {
					 tweetsListener.OnTweetsFailed();				 					 
				 }
			 }
	    }		
	}
	
	// groups
	public void groupsRequest(Context context, OnGroupsDownloaded listener, String host) {
		// With no connection, groupsRequestResult becomes FAILURE even if an earlier groups
		// request had already succeeded.
		groupsListener = listener;
		
		// check for network connectivity
		ConnectivityManager cm = 
		        (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		boolean isConnected = activeNetwork != null &&
		                      activeNetwork.isConnected();
		if (isConnected) {
	    	// request groups with callback
	    		groupsRequest = new HeaderRequest(host);
	    		// The key "groups" given with etagPref matches the cache key used on the next
	    		// line.
	    		groupsRequest.setPreferences(etagPref, "groups");
	    		m_spiceManager.execute(groupsRequest, "groups", -1L, 
	    			new GroupsRequestListener(context));	    	
	    		groupsRequestResult = ApiRequestResult.SENT;
		} else {
			// no network connectivity
			groupsRequestResult = ApiRequestResult.FAILURE;
			if (groupsListener!=null) {
				groupsListener.OnNoNetwork();			
			}
		}
	}
	
	/**
	 * Routes groups outcomes to groupsRequestResult and groupsListener.
	 */
	public final class GroupsRequestListener implements RequestListener<String> {
		Context m_context;
	
		GroupsRequestListener(Context context) {
			m_context = context;
		}
	
	    @Override
		 public void onRequestFailure(SpiceException spiceException) {
			 groupsRequestResult = ApiRequestResult.FAILURE;
			 if (groupsListener!=null) {
				 groupsListener.OnGroupsFailed();				 
			 }
	    }
	    
	    @Override
		public void onRequestSuccess(String jsonResult) {
			 // The state is set before OnGroupsDownloaded runs, so the listener can read SUCCESS
			 // from groupsRequestResult.
			 if (jsonResult!=null) {
				 groupsRequestResult = ApiRequestResult.SUCCESS;
				 if (groupsListener!=null) {
					 groupsListener.OnGroupsDownloaded(jsonResult);				 					 					 
				 }
			 } else {
				 groupsRequestResult = ApiRequestResult.FAILURE;
				 if (groupsListener!=null) {
					 groupsListener.OnGroupsFailed();				 					 
				 }
			 }
	    }		
	}
	
	// publications
	public void publicationsRequest(Context context, OnPublicationsDownloaded listener, String host) {
		// Each call starts a new HeaderRequest when connected; no check is made for a publications
		// request already in flight.
		publicationsListener = listener;
		
		// check for network connectivity
		ConnectivityManager cm = 
		        (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		boolean isConnected = activeNetwork != null &&
		                      activeNetwork.isConnected();
		if (isConnected) {
	    		// request Publications data with callback
	    		publicationsRequest = new HeaderRequest(host);
	    		// The key "publications" given with etagPref matches the cache key used on the
	    		// next line.
	    		publicationsRequest.setPreferences(etagPref, "publications");
	    		m_spiceManager.execute(publicationsRequest, "publications", -1L, 
	    			new PublicationsRequestListener(context));	    	
	    		publicationsRequestResult = ApiRequestResult.SENT;
		} else {
			// no network connectivity
			publicationsRequestResult = ApiRequestResult.FAILURE;
			if (publicationsListener!=null) {
				publicationsListener.OnNoNetwork();			
			}
		}
	}
	
	/**
	 * Routes publications outcomes to publicationsRequestResult and publicationsListener.
	 */
	public final class PublicationsRequestListener implements RequestListener<String> {
		Context m_context;
	
		PublicationsRequestListener(Context context) {
			m_context = context;
		}
	
	    @Override
		 public void onRequestFailure(SpiceException spiceException) {
			 publicationsRequestResult = ApiRequestResult.FAILURE;
			 if (publicationsListener!=null) {
				 publicationsListener.OnPublicationsFailed();				 
			 }
	    }
	    
	    @Override
		public void onRequestSuccess(String jsonResult) {
			 // Example: after a failed attempt leaves FAILURE, a retry that returns a non-null
			 // body moves the state through SENT to SUCCESS here.
			 if (jsonResult!=null) {
				 publicationsRequestResult = ApiRequestResult.SUCCESS;
				 if (publicationsListener!=null) {
					 publicationsListener.OnPublicationsDownloaded(jsonResult);				 					 					 
				 }
			 } else {
				 publicationsRequestResult = ApiRequestResult.FAILURE;
				 if (publicationsListener!=null) {
					 publicationsListener.OnPublicationsFailed();				 					 
				 }
			 }
	    }		
	}

	// notifications
	public void notificationsRequest(Context context, OnNotificationsDownloaded listener, String host) {
		// notificationsRequestResult is private, so the progress of this kind is visible only
		// through the three listener callbacks.
		notificationsListener = listener;

		// check for network connectivity
		ConnectivityManager cm = 
				(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		boolean isConnected = activeNetwork != null &&
				activeNetwork.isConnected();
		if (isConnected) {
			// request Notifications data with callback
			notificationsRequest = new HeaderRequest(host);
			// No setPreferences call is made here; the request is queued under cache key
			// "notifications".
			m_spiceManager.execute(notificationsRequest, "notifications", -1L, 
					new NotificationsRequestListener(context));	    	
			notificationsRequestResult = ApiRequestResult.SENT;
		} else {
			// no network connectivity
			notificationsRequestResult = ApiRequestResult.FAILURE;
			if (notificationsListener!=null) {
				notificationsListener.OnNoNetwork();			
			}
		}
	}

	/**
	 * Routes notifications outcomes to notificationsRequestResult and notificationsListener.
	 */
	public final class NotificationsRequestListener implements RequestListener<String> {
		Context m_context;

		NotificationsRequestListener(Context context) {
			m_context = context;
		}

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			notificationsRequestResult = ApiRequestResult.FAILURE;
			if (notificationsListener!=null) {
				notificationsListener.OnNotificationsFailed();				 
			}
		}

		@Override
		public void onRequestSuccess(String jsonResult) {
			// A null body takes the failure branch, the same as onRequestFailure above.
			if (jsonResult!=null) {
				notificationsRequestResult = ApiRequestResult.SUCCESS;
				if (notificationsListener!=null) {
					notificationsListener.OnNotificationsDownloaded(jsonResult);				 					 					 
				}
			} else {
				notificationsRequestResult = ApiRequestResult.FAILURE;
				if (notificationsListener!=null) {
					notificationsListener.OnNotificationsFailed();				 					 
				}
			}
		}
	}

	// organization localizations
	public void orgLocalizationsRequest(Context context, OnOrgLocalizationsDownloaded listener, String host) {
		// Same flow as categoriesRequest, keyed as "orgLocalizations".
		orgLocalizationsListener = listener;
		
		// check for network connectivity
		ConnectivityManager cm = 
		        (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		boolean isConnected = activeNetwork != null &&
		                      activeNetwork.isConnected();
		if (isConnected) {
	    		// request Organization Localizations data with callback
	    		orgLocalizationsRequest = new HeaderRequest(host);
	    		// The key "orgLocalizations" given with etagPref matches the cache key used on the
	    		// next line.
	    		orgLocalizationsRequest.setPreferences(etagPref, "orgLocalizations");
	    		m_spiceManager.execute(orgLocalizationsRequest, "orgLocalizations", -1L, 
	    			new OrgLocalizationsRequestListener(context));	    	
	    		orgLocalizationsRequestResult = ApiRequestResult.SENT;
		} else {
			// no network connectivity
			orgLocalizationsRequestResult = ApiRequestResult.FAILURE;
			if (orgLocalizationsListener!=null) {
				orgLocalizationsListener.OnNoNetwork();			
			}
		}
	}
	
	/**
	 * Routes org localizations outcomes to the private orgLocalizationsRequestResult and to
	 * orgLocalizationsListener.
	 */
	public final class OrgLocalizationsRequestListener implements RequestListener<String> {
		Context m_context;
	
		OrgLocalizationsRequestListener(Context context) {
			m_context = context;
		}
	
	    @Override
		 public void onRequestFailure(SpiceException spiceException) {
			 orgLocalizationsRequestResult = ApiRequestResult.FAILURE;
			 if (orgLocalizationsListener!=null) {
				 orgLocalizationsListener.OnOrgLocalizationsFailed();				 
			 }
	    }
	    
	    @Override
		public void onRequestSuccess(String jsonResult) {
			 // The response string is passed to OnOrgLocalizationsDownloaded untouched whenever it
			 // is non-null.
			 if (jsonResult!=null) {
				 orgLocalizationsRequestResult = ApiRequestResult.SUCCESS;
				 if (orgLocalizationsListener!=null) {
					 orgLocalizationsListener.OnOrgLocalizationsDownloaded(jsonResult);				 					 					 
				 }
			 } else {
				 orgLocalizationsRequestResult = ApiRequestResult.FAILURE;
				 if (orgLocalizationsListener!=null) {
					 orgLocalizationsListener.OnOrgLocalizationsFailed();				 					 
				 }
			 }
	    }		
	}
	
	// status
	public void statusRequest(Context context, OnStatusDownloaded listener, String host) {
		// Status requests skip setPreferences, so etagPref plays no part in them.
		statusListener = listener;
		
		// check for network connectivity
		ConnectivityManager cm = 
		        (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		boolean isConnected = activeNetwork != null &&
		                      activeNetwork.isConnected();
		if (isConnected) {
			// Writes host to the log at info level under the tag "new"; this happens only on the
			// connected path, before the request is built.
			Log.i("new",host);
	    		// request Status data with callback
	    		statusRequest = new HeaderRequest(host);
	    		// Queued under cache key "status".
	    		m_spiceManager.execute(statusRequest, "status", -1L, 
	    			new StatusRequestListener(context));	    	
	    		statusRequestResult = ApiRequestResult.SENT;
		} else {
			// no network connectivity
			statusRequestResult = ApiRequestResult.FAILURE;
			if (statusListener!=null) {
				statusListener.OnNoNetwork();			
			}
		}
	}
	
	/**
	 * Routes status outcomes to the private statusRequestResult and to statusListener.
	 */
	public final class StatusRequestListener implements RequestListener<String> {
		Context m_context;
	
		StatusRequestListener(Context context) {
			m_context = context;
		}
	
	    @Override
		 public void onRequestFailure(SpiceException spiceException) {
			 statusRequestResult = ApiRequestResult.FAILURE;
			 if (statusListener!=null) {
				 statusListener.OnStatusFailed();				 
			 }
	    }
	    
	    @Override
		public void onRequestSuccess(String jsonResult) {
			 // A null body becomes FAILURE and OnStatusFailed; any non-null string becomes
			 // SUCCESS.
			 if (jsonResult!=null) {
				 statusRequestResult = ApiRequestResult.SUCCESS;
				 if (statusListener!=null) {
					 statusListener.OnStatusDownloaded(jsonResult);				 
				 }
			 } else {
				 statusRequestResult = ApiRequestResult.FAILURE;
				 if (statusListener!=null) {
					 statusListener.OnStatusFailed();				 					 
				 }
			 }
	    }		
	}

	// Pharmaceutical companies
	public void pharmaRequest(Context context, OnPharmaDownloaded listener, String host) {
		// Same flow as statusRequest without the logging; no etagPref is passed on.
		pharmaListener = listener;
		
		// check for network connectivity
		ConnectivityManager cm = 
		        (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		boolean isConnected = activeNetwork != null &&
		                      activeNetwork.isConnected();
		if (isConnected) {
	    		// request Pharma data with callback
	    		pharmaRequest = new HeaderRequest(host);
	    		// Queued under cache key "pharma".
	    		m_spiceManager.execute(pharmaRequest, "pharma", -1L, 
	    			new PharmaRequestListener(context));	    	
	    		pharmaRequestResult = ApiRequestResult.SENT;
		} else {
			// no network connectivity
			pharmaRequestResult = ApiRequestResult.FAILURE;
			if (pharmaListener!=null) {
				pharmaListener.OnNoNetwork();			
			}
		}
	}

	/**
	 * Routes pharma outcomes to the private pharmaRequestResult and to pharmaListener.
	 */
	public final class PharmaRequestListener implements RequestListener<String> {
		Context m_context;
	
		PharmaRequestListener(Context context) {
			m_context = context;
		}
	
	    @Override
		 public void onRequestFailure(SpiceException spiceException) {
			 pharmaRequestResult = ApiRequestResult.FAILURE;
			 if (pharmaListener!=null) {
				 pharmaListener.OnPharmaFailed();				 
			 }
	    }
	    
	    @Override
		public void onRequestSuccess(String jsonResult) {
			 // As in the other listeners, the state is updated before the listener callback runs.
			 if (jsonResult!=null) {
				 pharmaRequestResult = ApiRequestResult.SUCCESS;
				 if (pharmaListener!=null) {
					 pharmaListener.OnPharmaDownloaded(jsonResult);				 					 
				 }
			 } else {
				 pharmaRequestResult = ApiRequestResult.FAILURE;
				 if (pharmaListener!=null) {
					 pharmaListener.OnPharmaFailed();				 					 
				 }
			 }
	    }		
	}
	
	// Offline Web Pages
	public void webOfflineRequest(Context context, OnWebOfflineDownloaded listener, String host) {
		// With no connection, webOfflineRequestResult becomes FAILURE and OnNoNetwork is called
		// before this method returns.
		webOfflineListener = listener;
		
		// check for network connectivity
		ConnectivityManager cm = 
		        (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		boolean isConnected = activeNetwork != null &&
		                      activeNetwork.isConnected();
		if (isConnected) {
	    		// request Offline Web Pages data with callback
	    		webOfflineRequest = new HeaderRequest(host);
	    		// No setPreferences call is made; the request is queued under cache key
	    		// "webOffline".
	    		m_spiceManager.execute(webOfflineRequest, "webOffline", -1L, 
	    			new WebOfflineRequestListener(context));	    	
	    		webOfflineRequestResult = ApiRequestResult.SENT;
		} else {
			// no network connectivity
			webOfflineRequestResult = ApiRequestResult.FAILURE;
			if (webOfflineListener!=null) {
				webOfflineListener.OnNoNetwork();			
			}
		}
	}

	/**
	 * Routes web offline outcomes to the private webOfflineRequestResult and to
	 * webOfflineListener.
	 */
	public final class WebOfflineRequestListener implements RequestListener<String> {
		Context m_context;
	
		WebOfflineRequestListener(Context context) {
			m_context = context;
		}
	
	    @Override
		 public void onRequestFailure(SpiceException spiceException) {
			 webOfflineRequestResult = ApiRequestResult.FAILURE;
			 if (webOfflineListener!=null) {
				 webOfflineListener.OnWebOfflineFailed();				 
			 }
	    }
	    
	    @Override
		public void onRequestSuccess(String jsonResult) {
			 // The body goes to OnWebOfflineDownloaded as the same string RoboSpice delivered.
			 if (jsonResult!=null) {
				 webOfflineRequestResult = ApiRequestResult.SUCCESS;
				 if (webOfflineListener!=null) {
					 webOfflineListener.OnWebOfflineDownloaded(jsonResult);				 					 
				 }
			 } else {
				 webOfflineRequestResult = ApiRequestResult.FAILURE;
				 if (webOfflineListener!=null) {
					 webOfflineListener.OnWebOfflineFailed();				 					 
				 }
			 }
	    }		
	}
	
	// Address Book
	public void addressBookRequest(Context context, OnAddressBookDownloaded listener, String host) {
		// Same flow as the other kinds without etagPref; only the cache key differs from the
		// method's name.
		addressBookListener = listener;
		
		// check for network connectivity
		ConnectivityManager cm = 
		        (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		boolean isConnected = activeNetwork != null &&
		                      activeNetwork.isConnected();
		if (isConnected) {
	    		// request Address Book data with callback
	    		addressBookRequest = new HeaderRequest(host);
	    		// The cache key is "addressbook_unpacked" rather than a copy of the kind's name;
	    		// any code that reads this cache entry by key must use the same string.
	    		m_spiceManager.execute(addressBookRequest, "addressbook_unpacked", -1L, 
	    			new AddressBookRequestListener(context));	    	
	    		addressBookRequestResult = ApiRequestResult.SENT;
		} else {
			// no network connectivity
			addressBookRequestResult = ApiRequestResult.FAILURE;
			if (addressBookListener!=null) {
				addressBookListener.OnNoNetwork();			
			}
		}
	}

	/**
	 * Routes address book outcomes to the private addressBookRequestResult and to
	 * addressBookListener.
	 */
	public final class AddressBookRequestListener implements RequestListener<String> {
		Context m_context;
	
		AddressBookRequestListener(Context context) {
			m_context = context;
		}
	
	    @Override
		 public void onRequestFailure(SpiceException spiceException) {
			 addressBookRequestResult = ApiRequestResult.FAILURE;
			 if (addressBookListener!=null) {
				 addressBookListener.OnAddressBookFailed();				 
			 }
	    }
	    
	    @Override
		public void onRequestSuccess(String jsonResult) {
			 // A null body leads to OnAddressBookFailed, the same callback that onRequestFailure
			 // uses.
			 if (jsonResult!=null) {
				 addressBookRequestResult = ApiRequestResult.SUCCESS;
				 if (addressBookListener!=null) {
					 addressBookListener.OnAddressBookDownloaded(jsonResult);				 
				 }
			 } else {
				 addressBookRequestResult = ApiRequestResult.FAILURE;
				 if (addressBookListener!=null) {
					 addressBookListener.OnAddressBookFailed();				 					 
				 }
			 }
	    }		
	}

	// themes
	public interface OnThemesDownloaded {
		/**
		 * Receives only non-null strings, since ThemesRequestListener routes a null body to
		 * OnThemesFailed instead.
		 */
		public void OnThemesDownloaded(String jsonResult);
		/**
		 * Called both for a RoboSpice failure and for a null response body.
		 */
		public void OnThemesFailed();
		/**
		 * Called from inside themesRequest, before it returns, when no connected network is found;
		 * the other two callbacks arrive later through ThemesRequestListener.
		 */
		public void OnNoNetwork();
	}
	
	// categories
	public interface OnCategoriesDownloaded {
		public void OnCategoriesDownloaded(String jsonResult);
		public void OnCategoriesFailed();
		/**
		 * Every interface here declares OnNoNetwork with the same signature. A class implementing
		 * several of them therefore has one OnNoNetwork body for all those kinds and cannot tell
		 * which request triggered it.
		 */
		public void OnNoNetwork();
	}
	
	// links
	public interface OnLinksDownloaded {
		public void OnLinksDownloaded(String jsonResult);
		public void OnLinksFailed();
		public void OnNoNetwork();
	}
	
	// events
	public interface OnEventsDownloaded {
		public void OnEventsDownloaded(String jsonResult);
		public void OnEventsFailed();
		public void OnNoNetwork();
	}
	
	// news channel
	public interface OnNewsChannelDownloaded {
		public void OnNewsChannelDownloaded(String jsonResult);
		public void OnNewsChannelFailed();
		public void OnNoNetwork();
	}
	
	// news post
	public interface OnNewsPostDownloaded {
		public void OnNewsPostDownloaded(String jsonResult);
		public void OnNewsPostFailed();
		public void OnNoNetwork();
	}
	
	// tweets
	public interface OnTweetsDownloaded {
		public void OnTweetsDownloaded(String jsonResult);
		public void OnTweetsFailed();
		public void OnNoNetwork();
	}
	
	// groups
	public interface OnGroupsDownloaded {
		public void OnGroupsDownloaded(String jsonResult);
		public void OnGroupsFailed();
		public void OnNoNetwork();
	}
	
	// publications
	public interface OnPublicationsDownloaded {
		public void OnPublicationsDownloaded(String jsonResult);
		public void OnPublicationsFailed();
		public void OnNoNetwork();
	}
	
	// notifications
	public interface OnNotificationsDownloaded {
		public void OnNotificationsDownloaded(String jsonResult);
		/**
		 * Called with no argument, so the listener cannot learn whether the cause was a RoboSpice
		 * failure or a null body.
		 */
		public void OnNotificationsFailed();
		public void OnNoNetwork();
	}

	// organization localizations
	public interface OnOrgLocalizationsDownloaded {
		public void OnOrgLocalizationsDownloaded(String jsonResult);
		public void OnOrgLocalizationsFailed();
		public void OnNoNetwork();
	}
	
	// status
	public interface OnStatusDownloaded {
		public void OnStatusDownloaded(String jsonResult);
		public void OnStatusFailed();
		public void OnNoNetwork();
	}
	
	// Pharma
	public interface OnPharmaDownloaded {
		public void OnPharmaDownloaded(String jsonResult);
		public void OnPharmaFailed();
		public void OnNoNetwork();
	}
	
	// Offline Web Pages
	public interface OnWebOfflineDownloaded {
		public void OnWebOfflineDownloaded(String jsonResult);
		public void OnWebOfflineFailed();
		public void OnNoNetwork();
	}
	
	// Address Book
	public interface OnAddressBookDownloaded {
		/**
		 * Receives the non-null string from the request queued under cache key
		 * "addressbook_unpacked".
		 */
		public void OnAddressBookDownloaded(String jsonResult);
		public void OnAddressBookFailed();
		public void OnNoNetwork();
	}
}

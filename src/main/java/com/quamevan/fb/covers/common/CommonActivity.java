/*
 * Base activity that gives its subclasses a toolbar, the rate-app prompt and a photo search box.
 * onCreateOptionsMenu inflates the menu and starts AutoTask, which loads the shared
 * Global.listSearch off the main thread. Its onPostExecute calls createSearchMenu, which fills a
 * suggestion cursor with every photo via searchData. Each query change re-filters through
 * populateAdapter, and a clicked suggestion opens DetailActivity for that photo.
 */
package com.quamevan.fb.covers.common;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.quamevan.fb.covers.DetailActivity;
import com.quamevan.fb.covers.R;
import com.quamevan.fb.covers.layouts.adapters.SuggestionsAdapter;
import com.quamevan.fb.covers.layouts.models.Photo;
import com.quamevan.fb.covers.layouts.parser.PhotoParser;

import hotchemi.android.rate.AppRate;

import java.util.ArrayList;
import java.util.List;

public class CommonActivity extends AppCompatActivity {
	/**
	 * These are the suggestion cursor columns: CursorAdapter-based adapters need the _ID column,
	 * and TEXT_1 holds the photo name shown.
	 */
	private static final String[] COLUMNS = new String[]{
		BaseColumns._ID,
        SearchManager.SUGGEST_COLUMN_TEXT_1,
    };
	
	Context ctx = this;
	
	//Search
	List<Photo> listAlls = new ArrayList<Photo>();
	/**
	 * listAlls collects every photo added by searchData. listSearchs holds the current matches in
	 * the same order as the filtered cursor rows, so a suggestion position indexes it directly.
	 */
	List<Photo> listSearchs = new ArrayList<Photo>();
	
	SuggestionsAdapter mSuggestionsAdapter;
	/**
	 * This is the menu passed to onCreateOptionsMenu. It is null before that, so createSearchMenu
	 * returns early, and showMenuItem's lookup throws and is swallowed.
	 */
	Menu crMenu;
	SearchView searchView;
	
	final Context context = this;
	Toolbar toolbar;
	TextView toolbar_title;
	
	String key_word_search;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// The toolbar is used only when the layout already holds R.id.toolbar; otherwise
			// toolbar and toolbar_title stay null and setTitleTB falls back to the activity title.
			toolbar = (Toolbar) findViewById(R.id.toolbar);
			if (toolbar != null) {
				setSupportActionBar(toolbar);
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	            getSupportActionBar().setDisplayShowHomeEnabled(true);
	            
	            toolbar_title = (TextView) findViewById(R.id.toolbar_title);
	            setTitle("");
	            if (toolbar_title != null) {
	            	toolbar_title.setText(R.string.app_name);
	            }
	            
			}

			setRateApp();
		} catch (OutOfMemoryError ome) {
		} catch (Exception e) {
			 Keys.reportCrash(e);
		}
	}
	
	void setRateApp(){
		try{
			 // AppRate decides from the launch data monitored in Global.onCreate whether the
			 // dialog is due now.
			 AppRate.showRateDialogIfMeetsConditions(this);
		}catch (OutOfMemoryError ome) {
		} catch (Exception e) {
		}
	}
	
	@Override
	public void onBackPressed() {
		try{
			super.onBackPressed();
		}catch(Exception e) {
		}
	}
	
	@Override
	protected void onStart() {
		try{
			super.onStart();
		}catch (OutOfMemoryError ome) {
		} catch (Exception e) {
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try{
			crMenu = menu;
			getMenuInflater().inflate(R.menu.home, menu);
			loadDataSearch();
		}catch (OutOfMemoryError ome) {
		} catch (Exception e) {
		}
        return true;
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch(id){
		case android.R.id.home:
			finish();
			return true;
		case R.id.action_rate_app:
			Keys.showRateUs(ctx);
			return true;
		case R.id.action_more_app:
			Keys.showMoreAPP(ctx);
			return true;
		}
		
		
		return super.onOptionsItemSelected(item);
	}

	public void setTitleTB(String title){
		if (toolbar_title != null) {
        	toolbar_title.setText(title);
        }else{
        	setTitle(title);
        }
	}
	
	public void showMenuItem(int menuId, boolean b){
		try{
			crMenu.findItem(menuId).setVisible(b);
		}catch (OutOfMemoryError ome) {
		} catch (Exception e) {
		}
	}
	
	void loadDataSearch(){
		try{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// On API 11 and later the task runs on the thread pool, so it does not queue behind
			// other AsyncTasks on the serial default executor.
			new AutoTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			new AutoTask().execute();
		}
		}catch (OutOfMemoryError ome) {
		} catch (Exception e) {
		}
	}
	
	class AutoTask extends AsyncTask<String, Void, String>{
		
		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected String doInBackground(String... urls) {
			try{
				// The list is loaded only while it is still null, so it is fetched once per
				// process and shared by every activity; a failed load leaves it null and the next
				// menu creation retries.
				if(Global.listSearch==null)Global.listSearch = PhotoParser.getListPhotosAuto(Keys.CatTypeId, 0, 0);
			}catch (OutOfMemoryError ome) {
			} catch (Exception e) {
			}
			
			return null;
		}
		
		 @Override
		 protected void onPostExecute(String result) {
			 super.onPostExecute(result);
			 
			 // The search menu is built only if loading produced a list, using the menu stored
			 // earlier by onCreateOptionsMenu.
			 if(Global.listSearch!=null)createSearchMenu(crMenu);
			 
		 }
	}
	
	void searchData(){
		try{
			if(Global.listSearch==null)return;
			
			List<Photo> listAutoo = Global.listSearch;
			
			MatrixCursor cursor = new MatrixCursor(COLUMNS);
			Photo item = null;
			
			// Each photo becomes a row of its id as text plus its name, so before any typing the
			// suggestions cover every photo.
			for(int i=0;i<(listAutoo==null?0:listAutoo.size());i++)
			{
				item= listAutoo.get(i);
				String cc= item.getName();
				
				String temp[] = new String[] { ""+(item.id), cc  };
				listAlls.add(item);
				cursor.addRow(temp);
			}
			
			mSuggestionsAdapter = new SuggestionsAdapter(this,cursor);
			searchView.setSuggestionsAdapter(mSuggestionsAdapter);
		}catch (OutOfMemoryError ome) {
        } catch (Exception e) {
           Keys.reportCrash(e);
        }
	}
	
	
	private void populateAdapter(String query) {
		try{
			MatrixCursor cursor = new MatrixCursor(COLUMNS);
			Photo item = null;
			
			
			listSearchs.clear();
			for (int i=0;i<listAlls.size(); i++) {
				item= listAlls.get(i);
				
				String cc= item.getName();
				// This is a case-insensitive substring match: query "sun" keeps names "Sunset" and
				// "Big SUN".
				if (cc.toLowerCase().contains(query.toLowerCase())) {
					String temp[] = new String[] { item.id+"", cc  };
					cursor.addRow(temp);
					listSearchs.add(item);
				}
			}
	
			if(mSuggestionsAdapter==null)mSuggestionsAdapter = new SuggestionsAdapter(this, cursor);
			// changeCursor swaps in the filtered rows and closes the previous cursor.
			mSuggestionsAdapter.changeCursor(cursor);
		}catch (OutOfMemoryError ome) {
        } catch (Exception e) {
           Keys.reportCrash(e);
        }
	}
	
	public void createSearchMenu(Menu menu)
	{
		try{
			if(crMenu==null)return;
				
			// SearchView is taken from the menu item's action view only on API 11 and later;
			// otherwise the existing field is used.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				MenuItem searchItem = menu.findItem(R.id.action_search);
				searchView = (SearchView) searchItem.getActionView();
			}
				
			if(searchView==null)return;
			showMenuItem(R.id.action_search, true);
			
			// This is the SearchView's inner text field; a threshold of 1 shows suggestions after
			// the first typed character.
			AutoCompleteTextView textView = (AutoCompleteTextView) searchView.findViewById(R.id.search_src_text);
			textView.setTextColor(Color.YELLOW);
			textView.setThreshold(1);
			
			
			if(searchView==null)return;
			searchData();
			searchView.setQueryHint("Search Image...");
			searchView.setOnQueryTextListener(
				new SearchView.OnQueryTextListener() {
					@Override
					public boolean onQueryTextSubmit(String query) {
		            			return false;
		            		}
		            		@Override
		            		public boolean onQueryTextChange(String newText) {
		            			key_word_search = newText;
		            			populateAdapter(newText);
		            			return false;
		            		}
				});
		        
			searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
				@Override
				public boolean onSuggestionSelect(int position) {
					// Returning true marks the selection handled, so SearchView does not rewrite
					// the query text when a suggestion is highlighted.
					return true;
				}

				@Override
				public boolean onSuggestionClick(int position) {
					try{
						Cursor cursor = (Cursor) mSuggestionsAdapter.getItem(position);
						Integer rowId = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
						
						// The clicked position indexes listSearchs, which mirrors the filtered
						// cursor rows; the photo's id and album id go to DetailActivity as extras.
						Photo photo = listSearchs.get(position);
						Intent intent = new Intent(getApplicationContext(), DetailActivity.class);
						intent.putExtra("photoId",photo.id);
						intent.putExtra("albumId",photo.albumId);
						startActivity(intent);
					}catch(Exception e){}
					
					return false;
				}
			});
		}catch (OutOfMemoryError ome) {
        } catch (Exception e) {
           Keys.reportCrash(e);
        }  
	}
	
	
	public void showTBar(){
		try{
		  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			  // withEndAction needs API 16, so older versions skip the animation; the support
			  // action bar is shown once the slide back to 0 ends.
			  toolbar.animate()
              .withEndAction(new Runnable() {
                  @Override
                  public void run() {
                  	getSupportActionBar().show();
                  }
              })
              .translationY(0).setInterpolator(new DecelerateInterpolator()).start();
		  }
		}catch (OutOfMemoryError ome) {
        } catch (Exception e) {
        }  
	}

	public void hideTBar(){
		try{
		  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			  toolbar.animate()
              .withEndAction(new Runnable() {
                  @Override
                  public void run() {
                  	getSupportActionBar().hide();
                  }
              })
              .translationY(-toolbar.getBottom()).setInterpolator(new AccelerateInterpolator()).start();
		  }
		}catch (OutOfMemoryError ome) {
        } catch (Exception e) {
        }  
	}
	
}

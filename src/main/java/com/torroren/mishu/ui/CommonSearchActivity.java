/*
 * Searches saved notes by their content and shows the matches in a list where a row can be swiped
 * away to delete it. The search button trims the input and shows a toast if it is empty; otherwise
 * it runs MyTask, which queries notes through getNotelist off the UI thread and then binds a new
 * NoteAdapter over notedatalist. Deleting by swipe, deleting from the context-menu dialog, and
 * returning to the activity all rerun MyTask with the last query in note_content, so the list is
 * reloaded from the database. Item clicks, the context menu and the dismiss callback all index
 * notedatalist by list position, so it must stay in the same order as the rows the adapter shows.
 */
package com.torroren.mishu.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.torroren.mishu.BaseActivity;
import com.torroren.mishu.R;
import com.torroren.mishu.adapter.NoteAdapter;
import com.torroren.mishu.db.NoteDataManagerImpl;
import com.torroren.mishu.db.NoteItem;
import com.torroren.mishu.utils.IntentUtils;
import com.torroren.mishu.views.SwipeDismissListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class CommonSearchActivity extends BaseActivity implements View.OnClickListener,
AdapterView.OnItemClickListener, View.OnCreateContextMenuListener{
    /**
     * Value -1, meaning no folder is open; updateDisplay treats it as the search-results view, and
     * selectedItemID also starts at it as its unset value.
     */
    public static final int FOLDER_NO = -1;
    private LinearLayout ll_search_note_back;
    protected SwipeDismissListView mserlistView;
    /**
     * Stays at -1 while search results are shown; clicking a folder row sets it to that folder's
     * _id so that updateDisplay lists the folder's notes instead.
     */
    int mFolderID = FOLDER_NO;
    /**
     * Set by onCreateContextMenu to the long-pressed note's _id and read later by the delete
     * dialog's OK handler, because that callback has no menu position of its own.
     */
    int selectedItemID = FOLDER_NO;
    
    public static final int DIALOG_DELETE = 0;
    protected static final int Menu_delete = 3;
    protected static final int MENU_SHARE = 10;
    
    /**
     * The last trimmed query, which MyTask and updateDisplay search for; it stays null until the
     * first search is made.
     */
    String note_content;
    /**
     * Holds the rows currently shown, in display order; every position-based callback reads from
     * this list.
     */
    List<NoteItem> notedatalist;
    List notelist;
    private EditText ser_content;
    private Button note_search;
    protected NoteAdapter mAdapter;

    /**
     * called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.commonsearchactivity);
        
        ll_search_note_back = (LinearLayout) findViewById(R.id.ll_search_note_back);
        ll_search_note_back.setOnClickListener(this);
        
        mserlistView = (SwipeDismissListView) findViewById(R.id.searchnote_list);

        mserlistView.setOnItemClickListener(this);
        
        this.mserlistView.setOnCreateContextMenuListener(this);
        // 滑走一行即删除该便签
        mserlistView.setOnDismissCallback(new SwipeDismissListView.OnDismissCallback() {
            @Override
            public void onDismiss(int dismissPosition) {
                // The swipe position maps straight onto notedatalist because the adapter was built
                // over that list; rerunning the task afterwards re-queries, so the positions match
                // the rows again.
                getDataManager(CommonSearchActivity.this).deleteNoteItem(notedatalist.get(dismissPosition));
                new MyTask().execute();
            }
        });
        ser_content = (EditText) findViewById(R.id.ser_content);
        note_search =(Button) findViewById(R.id.search);
        note_search.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                // 去空格
                note_content= ser_content.getText().toString().trim();
              
                // The input was trimmed first, so text made only of spaces, such as "   ", is
                // rejected too.
                if(note_content.equals("")){
                    Toast.makeText(CommonSearchActivity.this, "查找内容不能为空，请重新输入。", Toast.LENGTH_LONG).show();
                }else{
                    new MyTask().execute();
                }
                
            }
        });
    }

    /**
     * Queries the data manager, using the application context, for notes whose content includes
     * the given text; the result is also kept in the raw notelist field.
     */
    public List  getNotelist(String contnet)
    {
            notelist=NoteDataManagerImpl.getNoteDataManger(getApplicationContext()).selNotesIncludeContent(contnet);
            return notelist;
    }
    
    /**
     * Refreshes the list for the current mFolderID. At -1 it reruns the content query on the
     * calling thread; otherwise it loads the notes inside that folder. The folder branch pushes
     * the data into mAdapter, so mAdapter must already exist; this holds once a search has filled
     * the list.
     */
    protected void updateDisplay()
    {
    	
        Log.i("便签搜索", "updateDisplay " + "displayFoldID-->" +  mFolderID);
        //在根目录显示  便签内容
        if(mFolderID == FOLDER_NO){
        	notedatalist = new ArrayList<NoteItem>();
        	notedatalist = (List<NoteItem>)getNotelist(note_content);
        	
        	mAdapter = new NoteAdapter(this,notedatalist);
        	//如果适配器为空，则为其设置数据，反之，更新内容
        	if (mAdapter == null)
        	{
        	    mAdapter = new NoteAdapter(this,notedatalist);
        	    mserlistView.setAdapter(mAdapter);
        	}
        	else
        	{
        		mAdapter.setListItems(notedatalist);
        		mAdapter.notifyDataSetChanged();
        	}
        }
        else
        { //显示文件夹，获取文件夹内所有便签
        	notedatalist = getDataManager(this).getNotesFromFolder(mFolderID);
        	mAdapter.setListItems(notedatalist);
        	mAdapter.notifyDataSetChanged();
        }
    }
	
	
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Reruns the last search (if one was made) whenever the activity comes back, so edits
		// or deletions made in the editor show in the list.
		if (note_content != null) new MyTask().execute();
	}
	
    @Override
    public void onResume()
    {
        super.onResume();
        //友盟
        MobclickAgent.onResume(this);
    }
    
  //友盟 
    @Override
    public void onPause() {
    	super.onPause();
    	// Paired with the call in onResume, so the analytics session covers only the time the
    	// screen is in the foreground.
    	MobclickAgent.onPause(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id)
    {
        // 在这里完成item的点击事件的处理
        Log.v("NoteSer", "list click position : " + position);
        //如果当前显示的是列表标正在选中的界面，则设置checkbox选中效果
        if (mAdapter.getShowType() == 1 || mAdapter.getShowType() == 2)
        {
        	NoteAdapter.ListItemView tag=(NoteAdapter.ListItemView)view.getTag();
            NoteAdapter adapter = (NoteAdapter) parent.getAdapter();
            adapter.toggleChecked(position);
        }
        else
        {
        	NoteItem noteItem=notedatalist.get(position);
        	// A folder row switches the list into that folder in place; any other row opens
        	// NoteEditor in edit mode with the note's _id.
        	if (noteItem.isFileFolder)
            {
        		mFolderID = noteItem._id;
        		updateDisplay();
        		
        		
        	}
        	else
        	{
        		Intent intent = new Intent();
                intent.setClass(this, NoteEditor.class);
                intent.putExtra("id", noteItem._id);
                // 便签修改，
                intent.putExtra("open_type", NoteEditor.OPEN_TYPE_EDIT);
                startActivity(intent);
        	}
        	
        }
    }
    
		@Override
		    public void onCreateContextMenu(ContextMenu menu, View v,
		            ContextMenu.ContextMenuInfo menuInfo)
		    {
		        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		        // The id is stored now because the delete dialog opens later and reads
		        // selectedItemID, not this position.
		        NoteItem contextNoteItem = notedatalist.get(info.position);
		        selectedItemID = contextNoteItem._id;
		        
		        menu.setHeaderTitle(contextNoteItem.getShortTitle());
	
		            menu.add(0, Menu_delete, 0, R.string.delete);
		            menu.add(0, MENU_SHARE, 3, R.string.share);
		        
		        
		    }
		
		@Override
		    public boolean onContextItemSelected(MenuItem item)
		    {
		        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		        switch (item.getItemId())
		        {
		            case Menu_delete:
		            {
		                // Uses the managed-dialog API, so onCreateDialog builds the dialog once
		                // and the activity reuses it; it still deletes the note from the latest
		                // context menu because it reads selectedItemID.
		                showDialog(DIALOG_DELETE, null);
		            }
		                break;
		            case MENU_SHARE:
		            {
		            	// Share reads the position carried by the menu item, so it does not depend
		            	// on selectedItemID.
		            	NoteItem noteItem=notedatalist.get(menuInfo.position);
		                IntentUtils.sendSharedIntent(this, noteItem);
		            }break;
		            default:
		            {
		                // Returning false leaves unknown item ids to other handlers.
		                return false;
		            }
		        }
		
		        return true;
		    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args)
    {
        Dialog dialog = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Only DIALOG_DELETE sets a title and buttons; any other id falls through and still
        // returns a bare dialog from the builder.
        switch (id)
        {
            case DIALOG_DELETE: 
                
                builder.setNegativeButton(R.string.Cancel,cancelDialog);
                builder.setTitle(R.string.delete_note);
                builder.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        /**
                         * 通过自定义的selectedItemID来找到要删除的ID
                         */
                        NoteItem mCurrentNote = getDataManager(CommonSearchActivity.this).getNoteItem(selectedItemID);

                        getDataManager(CommonSearchActivity.this).deleteNoteItem(mCurrentNote);                           
                        
                        Toast.makeText(getApplicationContext(), R.string.delete_success, 1000).show();
                        new MyTask().execute();
                    }
                });
                break;
            default :
              
        }
        dialog = builder.create();
        return dialog;
    }

    @Override
	public void onClick(View v) {
		switch (v.getId())
		{
		// The back row is the only view registered with this listener.
		case R.id.ll_search_note_back:
			finish();
			break;
		
		}
	}
    
    /**
     * Runs the search for note_content behind a progress dialog. onPreExecute shows the dialog on
     * the UI thread, doInBackground replaces notedatalist with the query result, and onPostExecute
     * dismisses the dialog and rebinds the list.
     */
    class MyTask extends AsyncTask<Integer, Integer, Integer> {
        
        private ProgressDialog loadingDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog = ProgressDialog.show(CommonSearchActivity.this, "提示",
                    "正在努力加载数据！");
        }


        @Override
        protected Integer doInBackground(Integer... params) {
        	notedatalist = new ArrayList<NoteItem>();
        	notedatalist = (List<NoteItem>)getNotelist(note_content);
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            // The dialog is dismissed first, so the no-results toast appears after the loading
            // dialog has closed.
            loadingDialog.dismiss();

            // The adapter is replaced for every result, so with zero matches the list empties and
            // the toast appears.
            	mAdapter = new NoteAdapter(CommonSearchActivity.this,notedatalist);
            	    mserlistView.setAdapter(mAdapter);
            if (notedatalist.size() == 0) {
                Toast.makeText(getApplicationContext(), "未搜索到此内容",
                        Toast.LENGTH_LONG).show();
            }
        }
    }
}

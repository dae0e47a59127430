/*
 * Lists quotation texts from the quotation table of traveling.sqlite, narrows them as the user
 * types, and returns the tapped one to the caller. init_sql opens the database and fills
 * listString from a cursor. The adapter draws listString, and the text watcher refills it from a
 * LIKE query on that same database and cursor, so init_sql must run before either one. A tap
 * closes the cursor and database, returns the cleaned text as the data extra with result code 3,
 * and finishes.
 */
package com.example.travleshow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.camera.DBManager;

import java.util.Vector;

public class Choice_qualotionA_ctivity extends Activity {
	private LayoutInflater Inflater;
    private Vector<String> listString ;
    private DBManager dbManager;
    private SQLiteDatabase database;
    private EditText choice_edittext ;
    private ListView choice_list;
    private ImageView upissue;
    private Cursor cur;
     private LayoutInflater mInflater;
     
     private int sql_where_flag = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choice_qualotion_a_ctivity);
		getActionBar().hide();

		 mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		init_sql();
		init_listview();
		init_edit();
		getreal_string("我爱\n吃饭");
	}
	
	public void init_edit(){
		choice_edittext = (EditText)findViewById(R.id.choice_edittext);
		choice_edittext.addTextChangedListener(editWatcher);
	}
	   /**
	    * Runs init_sql on every resume, so after onCreate the database is opened a second time;
	    * init_sql closes the previous cursor and database first, so only one connection stays
	    * open.
	    */
	   protected void onResume() {
		init_sql();
		super.onResume();
	}
	public void init_listview(){
		 upissue = (ImageView)findViewById(R.id.upissue);
		choice_list = (ListView)findViewById(R.id.choice_list);
		choice_list.setAdapter(choiceAdapter);
		choice_list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
					
					// Closing and nulling these here makes the null checks in onDestroy skip them
					// once a quotation has been chosen.
					database.close();
					dbManager = null;
					database = null;
					cur.close();
					cur = null;
					Intent intent=new Intent( );
				    intent.putExtra("data",getreal_string(listString.elementAt(position)));
				    System.out.println("选择的语录"+listString.elementAt( position) );
				    setResult(3,intent);
				    
				    finish();
			}
			
		});
		upissue.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		//没有选语录就返回时，关掉游标和数据库
		if(cur!=null)
			cur.close();
		if(database!=null)
			database.close();
		super.onDestroy();
	}
	
	/**
	 * Reloads the full list into a new Vector. The adapter reads the listString field on each
	 * call, so it sees the replacement.
	 */
	public void init_sql(){
		dbManager = new DBManager(this.getApplicationContext()) ;
		dbManager.openDatabase();
		dbManager.closeDatabase();
		//关掉上一次打开的游标和数据库
		if(cur!=null)
			cur.close();
		if(database!=null)
			database.close();
		database = SQLiteDatabase.openOrCreateDatabase(DBManager.DB_PATH+"/"+"traveling.sqlite",null);
		cur = database.query("quotation",new String[]{ "text"},null,null,null,null,null); 
		// Row one is read here after the count check, and the loop reads the rest: with 3 rows,
		// one is added here and two by the loop; with 0 rows nothing is added.
		cur.moveToFirst();
		listString = new Vector<String>();
		if(cur.getCount()!=0){
			listString.add(cur.getString(cur.getColumnIndex("text")));
		}
		while(cur.moveToNext()){
			listString.add(cur.getString(cur.getColumnIndex("text")));
		}
	}
	
	/**
	 * getItem returns the position itself, not the text; the click handler reads listString
	 * directly.
	 */
	BaseAdapter choiceAdapter  = new BaseAdapter(){
 
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public int getCount() {
			return listString.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			 // A row is inflated only when convertView is null; its TextView is cached in a
			 // ViewHolder tag, so a reused row skips findViewById.
			 if (convertView == null) {
				convertView = mInflater.inflate(R.layout.choice_list,
	                        null);
	                holder = new ViewHolder();
	              holder.textView = (TextView) convertView.findViewById(R.id.listtext);
	                convertView.setTag(holder);
	            } else {
	                holder = (ViewHolder)convertView.getTag();
	            }
	              holder.textView.setText(getreal_string(listString.elementAt(position)));
			return convertView;
		}
		
	};
	
	public class ViewHolder {
        public TextView textView;
    }
	
	TextWatcher editWatcher = new TextWatcher(){

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Every change reruns the query with the whole current text wrapped in % wildcards, so
			// typing 海 searches for text like %海%, and an empty box matches every row.
			String search = choice_edittext.getText().toString(); 
			String newSearch = "%"+search+"%";
			cur.close();
			cur = database.query("quotation",new String[]{ "text"},"text like ?",new String[]{newSearch},null,null,null); 
			cur.moveToFirst();
			listString.clear();
			// With no match, one notice string becomes the only list item, so the list is never
			// empty.
			if(cur.getCount()==0){
			listString.add("抱歉，没有更多的数据了");
			}else{
			listString.add(cur.getString(cur.getColumnIndex("text")));
			}
			while(cur.moveToNext()){
				listString.add(cur.getString(cur.getColumnIndex("text")));
			}
			choiceAdapter.notifyDataSetChanged();
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
		
	};
	// Removes literal "\n" escape sequences stored in the database text
	public String getreal_string(String str){
		// Reads two characters at a time. At a backslash followed by n, both are skipped;
		// otherwise one character is appended. For a, backslash, n, b the result is ab. A real
		// newline character is kept, and the result is also printed.
		int length = str.length();
		String result="";
		for(int i=0;i<length;i++){
			if(i<length-1 && str.substring(i,i+2).equals("\\n")){
				i+=1;
			}else{
				result+=str.substring(i,i+1);
			}
		}
		System.out.print(result);
		return result;
	}
}

/*
 * Feeds a list view with one row per user map, reading the keys User_ID, User_Name (stored
 * encrypted and decrypted via ApiEncrypt for display) and User_Score. Rows are recycled through a
 * ViewTag holder kept in each view's tag. Each row's modify and delete buttons call back into the
 * ApSearchActivity with the stored encrypted name and the row position. In audit mode the
 * displayed name is masked, and callers that change the shared list must call refresh.
 */
package com.dalrito.library;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrito.api.ApiEncrypt;
import com.dalrito.sodahome.ApSearchActivity;
import com.soda40.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ApSearchAdapter extends BaseAdapter{
	private String TAG = "ApSearchAdapter ==========";
	private String eucaly_str = "ApSearchAdapter";
	private boolean eucaly_boo = false;
	private ApSearchActivity apsearchactivity;
    private boolean isMoving;
    /**
     * Held by reference, so changes the caller makes appear only after refresh.
     */
    private ArrayList<HashMap<String, Object>> list=null;
    private LayoutInflater myinflater = null;
    /**
     * Scratch holder overwritten on every getView call, and meaningful only within that call.
     */
    private ViewTag viewTag=null;

    public ApSearchAdapter(ApSearchActivity apsearchactivity, ArrayList<HashMap<String, Object>> list) {
        if(Variable.DEBUG_MODE){
            Log.d(TAG, "onCreate");
        }
        this.apsearchactivity = apsearchactivity;
        myinflater = LayoutInflater.from(apsearchactivity);
        this.list=list;
    }
    @Override
    public int getCount() {
        return list.size();
    }
    @Override
    public Object getItem(int position) {
        return list.get(position);
    }
    @Override
    public long getItemId(int id) {
        // User_ID must parse as a long, otherwise Long.valueOf throws NumberFormatException.
        return Long.valueOf(list.get(id).get("User_ID").toString());
    }
    @Override
    public View getView(final int position, View convertView,ViewGroup parent) {
        String name = ApiEncrypt.decryptData(list.get(position).get("User_Name").toString());
        String userId = list.get(position).get("User_ID").toString();
        String score = list.get(position).get("User_Score").toString();
				
		// The layout scan runs only on freshly inflated rows, not on recycled ones.
		if(convertView==null){
            convertView = myinflater.inflate(R.layout.item_wifi, null);
            viewTag = new ViewTag(
                    convertView.findViewById(R.id.item_id),
                    convertView.findViewById(R.id.item_tv1),
                    convertView.findViewById(R.id.item_tv2),
                    convertView.findViewById(R.id.item_modify),
                    convertView.findViewById(R.id.item_del)
                    );
            MRAActivity.LayoutScanner(convertView);
        }else{
            if(Variable.DEBUG_MODE){
                Log.d(eucaly_str, "position = " + position);
            }
            viewTag = (ViewTag) convertView.getTag();
        }
        
        viewTag.item_img.setText(userId);
        if(Variable.IsAuditMode){
            if(Variable.DEBUG_MODE) {
                Log.w("LOGIN_", name);
            }
            // Masking applies to display only, while the click callbacks still pass the stored
            // encrypted name.
            viewTag.item_tv1.setText(getNameConfidential(name));
        }else{
            viewTag.item_tv1.setText(name);
        }
        viewTag.item_tv2.setText(score);
        // Listeners are replaced on every bind so that a recycled row acts on its current
        // position, and the name is read from the list at click time.
        viewTag.item_modify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userName = list.get(position).get("User_Name").toString();
                apsearchactivity.RunEditUser(userName,position);

            }
        });
        viewTag.item_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userName = list.get(position).get("User_Name").toString();
                apsearchactivity.RunDelUser(userName, position);
            }
        });
		// Set on both branches, so any view handed back later carries its holder.
		convertView.setTag(viewTag);
		return convertView;
    }
    public class ViewTag{
        TextView item_img;
        TextView item_tv1;
        TextView item_tv2;
        TextView item_modify;
        TextView item_del;

        public ViewTag(TextView item_img,
                       TextView item_tv1,
                       TextView item_tv2,
                       TextView item_modify,
                       TextView item_del){
            this.item_img = item_img;
            this.item_tv1 = item_tv1;
            this.item_tv2 = item_tv2;
            this.item_modify = item_modify;
            this.item_del = item_del;
        }
    }
    // keeps first and last character, masks the rest with '*'
    private String getNameConfidential(String name) {
        char[] chars = name.toCharArray();
        int last = chars.length-1;
        int i = 0;
        String newName ="";
        for (char charvalue : chars) {
            if(i==0||i==last){
                newName+=charvalue;
            }else{
                newName+="*";
            }
            i++;
        }
        return newName;
    }
    public void refresh(){
        // Tells the list view to rebind its visible rows from the current list contents.
        notifyDataSetChanged();
    }
}

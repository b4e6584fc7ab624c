/*
 * Shows a list of itemAlbah rows in which only the quantity field can be edited, and writes each
 * edit straight back into the item list given to the constructor. onBindViewHolder fills a row
 * from its item. The holder's TextWatcher then copies the typed text and the hidden id back onto
 * the item at the holder's adapter position. The adapter keeps the caller's list and not a copy,
 * so the caller reads entered quantities from that same list. Row clicks go to the listener set
 * with setOnItemClickListener.
 */
package id.gallarix.reskacleancrewapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import id.gallarix.reskacleancrewapp.R;
import id.gallarix.reskacleancrewapp.item.itemAlbah;

import java.util.ArrayList;

public class AdaptAlbah  extends RecyclerView.Adapter<AdaptAlbah.AlbahHolder> {

    private ArrayList<itemAlbah> mItemAlbah;
    private ArrayList<String> arrIDAlbah=new ArrayList<>();
    private ArrayList<String> arrJMLAlbah=new ArrayList<>();
    private String KumpulanJmlAlbah="";
    private Context mContext;
    private OnItemClickListener mListener;

    public interface OnItemClickListener{
        void onItemClick(int position);
    }

    /**
     * The listener is handed to each holder when the holder is created, so it must be set before
     * the list is first laid out; holders made earlier keep the old or null listener.
     */
    public void setOnItemClickListener(OnItemClickListener listener){
        mListener=listener;
    }

    /**
     * Stores the list reference itself, so changes made by the caller and by the watcher are seen
     * on both sides. The list must be non-null, because its size is read here and in getItemCount.
     */
    public AdaptAlbah(Context context, ArrayList<itemAlbah>itemAlbah){
        mContext=context;
        mItemAlbah=itemAlbah;

        boolean[] itemChecked = new boolean[mItemAlbah.size()];
    }
    @NonNull
    @Override
    public AlbahHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v= LayoutInflater.from(mContext).inflate(R.layout.item_albah,parent, false);
        return new AlbahHolder(v, mListener);
    }

    @Override
    public void onBindViewHolder(@NonNull AlbahHolder holder, int position) {
        itemAlbah currentItemH=mItemAlbah.get(position);

        int mNoAlbah=currentItemH.getmNoAlbah();
        String mIDAlbah=currentItemH.getmIdAlbah();


        String mNamaAlbah=currentItemH.getmNamaAlbah();
        String mSatuan=currentItemH.getmSatuan();
        int mJmlAwal=currentItemH.getmJmlAwal();
        int mJmlKonfirm=currentItemH.getmJmlKonfirm();




        // The hidden id is set before the quantity because setting the quantity fires the watcher,
        // which copies the id shown in the hidden view back onto the item. In the other order, the
        // item would get the id of the row this holder showed before.
        holder.mIdAlbahHidden.setText(mIDAlbah);
        holder.mNoAlbah.setText(String.valueOf(mNoAlbah));
        holder.mNamaAlbah.setText(mNamaAlbah);
        // Shows the quantity already given for the item, so a row scrolled back into view keeps
        // the user's input; before the user types anything, this stores the initial quantity as
        // the item's NilaiJmlTerima, through the watcher.
        holder.mJmlAwal.setText(currentItemH.getNilaiJmlTerima() != null ? currentItemH.getNilaiJmlTerima() : String.valueOf(mJmlAwal));
        holder.mSatuan.setText(mSatuan);
        // Name and unit are made read-only here, so the quantity field is the only input in the
        // row.
        holder.mNamaAlbah.setEnabled(false);
        holder.mSatuan.setEnabled(false);


    }

    @Override
    public int getItemCount() {
        return mItemAlbah.size();
    }

    public class AlbahHolder extends RecyclerView.ViewHolder{
        public TextView mNoAlbah;
        public TextView mIdAlbahHidden;

        public TextView mNamaAlbah;
        public EditText mSatuan;
        public EditText mJmlAwal;
        public CheckBox mCheckBox;

        public AlbahHolder(@NonNull View itemView, final OnItemClickListener listener) {
            super(itemView);
            mIdAlbahHidden=itemView.findViewById(R.id.idalbah_hidden);
            mIdAlbahHidden.setVisibility(View.INVISIBLE);
            mNoAlbah=itemView.findViewById(R.id.noalbah);
            mNamaAlbah=itemView.findViewById(R.id.namaalbah);
            mJmlAwal=itemView.findViewById(R.id.jmlawal);
            // Selecting all on focus lets a newly typed number replace the shown one instead of
            // being added to it.
            mJmlAwal.setSelectAllOnFocus(true);
            mSatuan=itemView.findViewById(R.id.satuan);
            // Gives the quantity field a transparent fill with a 2-pixel blue outline.
            GradientDrawable gd = new GradientDrawable();
            gd.setColor(Color.parseColor("#00ffffff"));
            gd.setStroke(2, Color.BLUE);
            mJmlAwal.setBackground(gd);
            mJmlAwal.setSelectAllOnFocus(true);




            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener!=null){
                        // A click that lands after the data changed but before the next layout has
                        // no adapter position, and it is dropped.
                        int position=getAdapterPosition();
                        if(position!=RecyclerView.NO_POSITION){
                            listener.onItemClick(position);
                        }
                    }

                }
            });


            mJmlAwal.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // Runs on every keystroke and stores the raw text unparsed, so an empty or
                    // non-numeric entry is kept as it is. A holder with no adapter position (list
                    // changed and not yet laid out again) shows no item, so nothing is stored.
                    int position=getAdapterPosition();
                    if(position!=RecyclerView.NO_POSITION){
                        mItemAlbah.get(position).setNilaiJmlTerima(mJmlAwal.getText().toString());
                        mItemAlbah.get(position).setmIdAlbah(mIdAlbahHidden.getText().toString());
                    }

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

        }
    }

    public String getKumpulanIDAlbah(){
        String IDAlbah="";
        return IDAlbah;
    }

}

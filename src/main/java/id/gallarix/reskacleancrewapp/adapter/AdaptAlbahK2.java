/*
 * Works like AdaptAlbah with its own holder type and the same item_albah layout: it lists
 * itemAlbah rows and leaves only the quantity field open for input. Binding fills each row from
 * its item, and the holder's TextWatcher writes the typed text and the hidden id back onto the
 * item at the holder's adapter position. Because the list given to the constructor is kept by
 * reference, entered quantities are read by the caller from its own list. Taps on a row go to the
 * listener set with setOnItemClickListener.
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

public class AdaptAlbahK2 extends RecyclerView.Adapter<AdaptAlbahK2.AlbahK2Holder> {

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
     * Each holder captures the listener at creation time, so this has to be called before the
     * first layout; a holder created earlier keeps the old or null listener.
     */
    public void setOnItemClickListener(OnItemClickListener listener){
        mListener=listener;
    }

    /**
     * The caller's list is kept by reference, so writes made by the watcher land in that list. It
     * must be non-null, since its size is read here and in getItemCount.
     */
    public AdaptAlbahK2(Context context, ArrayList<itemAlbah>itemAlbah){
        mContext=context;
        mItemAlbah=itemAlbah;

        boolean[] itemChecked = new boolean[mItemAlbah.size()];
    }
    @NonNull
    @Override
    public AlbahK2Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v= LayoutInflater.from(mContext).inflate(R.layout.item_albah,parent, false);
        return new AlbahK2Holder(v, mListener);
    }

    @Override
    public void onBindViewHolder(@NonNull AlbahK2Holder holder, int position) {
        itemAlbah currentItemH=mItemAlbah.get(position);

        int mNoAlbah=currentItemH.getmNoAlbah();
        String mIDAlbah=currentItemH.getmIdAlbah();


        String mNamaAlbah=currentItemH.getmNamaAlbah();
        String mSatuan=currentItemH.getmSatuan();
        int mJmlAwal=currentItemH.getmJmlAwal();
        int mJmlKonfirm=currentItemH.getmJmlKonfirm();




        // The id goes into the hidden view before the quantity is set, because setting the
        // quantity triggers the watcher, which reads that hidden view. With the opposite order,
        // the item would take the id left over from the row this holder showed last.
        holder.mIdAlbahHidden.setText(mIDAlbah);
        holder.mNoAlbah.setText(String.valueOf(mNoAlbah));
        holder.mNamaAlbah.setText(mNamaAlbah);
        // Shows the quantity already given for the item, so a row scrolled back into view keeps
        // the user's input; through the watcher, this stores the initial quantity as
        // NilaiJmlTerima until the user types one.
        holder.mJmlAwal.setText(currentItemH.getNilaiJmlTerima() != null ? currentItemH.getNilaiJmlTerima() : String.valueOf(mJmlAwal));
        holder.mSatuan.setText(mSatuan);
        // Disabling name and unit leaves the quantity as the row's single editable field.
        holder.mNamaAlbah.setEnabled(false);
        holder.mSatuan.setEnabled(false);

    }

    @Override
    public int getItemCount() {
        return mItemAlbah.size();
    }

    public class AlbahK2Holder extends RecyclerView.ViewHolder{
        public TextView mNoAlbah;
        public TextView mIdAlbahHidden;

        public TextView mNamaAlbah;
        public EditText mSatuan;
        public EditText mJmlAwal;
        public CheckBox mCheckBox;

        public AlbahK2Holder(@NonNull View itemView, final OnItemClickListener listener) {
            super(itemView);
            mIdAlbahHidden=itemView.findViewById(R.id.idalbah_hidden);
            mIdAlbahHidden.setVisibility(View.INVISIBLE);
            mNoAlbah=itemView.findViewById(R.id.noalbah);
            mNamaAlbah=itemView.findViewById(R.id.namaalbah);
            mJmlAwal=itemView.findViewById(R.id.jmlawal);
            // Select-all on focus makes typing replace the current number instead of adding to it.
            mJmlAwal.setSelectAllOnFocus(true);
            mSatuan=itemView.findViewById(R.id.satuan);
            // The quantity field gets a transparent background with a 2-pixel blue border.
            GradientDrawable gd = new GradientDrawable();
            gd.setColor(Color.parseColor("#00ffffff"));
            gd.setStroke(2, Color.BLUE);
            mJmlAwal.setBackground(gd);
            mJmlAwal.setSelectAllOnFocus(true);




            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener!=null){
                        // Taps that arrive between a data change and the next layout have no
                        // position and are skipped.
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

                    // Fires on every keystroke and stores the text as a string with no parsing;
                    // empty input is stored as empty. Without an adapter position, such as after a
                    // data-set refresh before relayout, the holder shows no item and nothing is
                    // stored.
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

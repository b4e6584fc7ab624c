/*
 * Shows a list of colleagues in a RecyclerView. Each name is coloured by its check-in and
 * check-out flags, and each row has a tick box for picking that colleague. The adapter keeps the
 * ticked NIPs itself, in tick order, and after every tick or untick it rebuilds a "+"-joined
 * string of them. The hosting screen reads that string through getKumpulanNIPREKAN. Row taps go to
 * an OnItemClickListener that each holder receives when it is built, so setOnItemClickListener has
 * to be called before the list first creates its rows.
 */
package id.gallarix.reskacleancrewapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import id.gallarix.reskacleancrewapp.R;
import id.gallarix.reskacleancrewapp.item.itemRekanDinas;

import java.util.ArrayList;

public class AdaptRekanDinas extends RecyclerView.Adapter<AdaptRekanDinas.HolderRekanDinas>{
    private Context mContext;
    /**
     * The caller's list is stored by reference, not copied, and getItemCount and onBindViewHolder
     * read it directly, so after the caller changes it the adapter has to be notified before the
     * rows redraw.
     */
    private ArrayList<itemRekanDinas> mItemRekanDinas;
    private OnItemClickListener mListener;

    /**
     * Holds the NIPs of ticked rows in the order they were ticked. Because ticks are keyed by NIP
     * rather than by position or holder, they survive scrolling and holder reuse. Two rows sharing
     * a NIP both show as ticked when bound.
     */
    private ArrayList<String> checkedRekan = new ArrayList<String>();
    /**
     * Holds each ticked NIP with a "+" before it, kept in step with checkedRekan on every change;
     * it is the empty string when nothing is ticked.
     */
    private String KumpulanNIPRekan = "";

    public AdaptRekanDinas(Context context, ArrayList<itemRekanDinas> itemRekanDinas) {
        this.mContext = context;
        this.mItemRekanDinas = itemRekanDinas;

        boolean[] mCheckedState = new boolean[mItemRekanDinas.size()];
    }

    /**
     * Call this before onCreateViewHolder runs. Each holder keeps the listener it was given in its
     * constructor, so holders that already exist go on using the older value.
     */
    public void setOnItemClickListener(OnItemClickListener listener){
        mListener = listener;
    }

    public class HolderRekanDinas extends RecyclerView.ViewHolder{
        public TextView mNo;
        public TextView mNipRekan;
        public TextView mNamaRekan;
        public TextView mKodeStasiun;
        public CheckBox mCheckBox;

        public HolderRekanDinas(View itemView, final OnItemClickListener listener) {
            super(itemView);

            mNo = itemView.findViewById(R.id.txt_norec);
            mNipRekan = itemView.findViewById(R.id.txt_niprekan);
            mNamaRekan = itemView.findViewById(R.id.txt_namarekan);
            mCheckBox = itemView.findViewById(R.id.rowCheckBox);
            mKodeStasiun = itemView.findViewById(R.id.txt_kodestasiun);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null){
                        // NO_POSITION is returned while a row is being removed or before layout
                        // has caught up with an adapter change; such taps are dropped rather than
                        // reporting a stale index.
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION){
                            listener.onItemClick(position);
                        }
                    }
                }
            });


            // Tick bookkeeping happens in the checked-change listener set in onBindViewHolder,
            // which also fires when the box is clicked.
            mCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }


    @Override
    public HolderRekanDinas onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_rekandinas,parent,false);
        // Passes the listener as it stands at this moment; see setOnItemClickListener for why call
        // order matters.
        HolderRekanDinas holderRekanDinas = new HolderRekanDinas(view,mListener);
        return holderRekanDinas;
    }

    @Override
    public void onBindViewHolder(final HolderRekanDinas holder, int position) {
        // stsHadir, stsPulang and jab must be non-null, because equals is called on each of them
        // below.
        final itemRekanDinas itemRekanDinas = mItemRekanDinas.get(position);
        final String no = itemRekanDinas.getmNo();
        final String niprekan = itemRekanDinas.getmNipRekan();
        final String namaRekan = itemRekanDinas.getmNamaRekan();
        final String stsHadir = itemRekanDinas.getmStsHadir();
        final String stsPulang = itemRekanDinas.getmStsPulang();
        itemRekanDinas.ismDiPilih();
        final String jab = itemRekanDinas.getmJab();
        final String kodeStasiun = itemRekanDinas.getmKodeStasiun();

        holder.mNo.setText(no);
        holder.mNipRekan.setText(niprekan);
        // INVISIBLE hides the NIP but keeps its space in the row layout; the view still holds this
        // row's NIP as text.
        holder.mNipRekan.setVisibility(View.INVISIBLE);
        holder.mNamaRekan.setText(namaRekan);
        // Reset to black first, because a recycled holder can still carry the colour of its
        // previous row.
        holder.mNamaRekan.setTextColor(Color.BLACK);
        holder.mKodeStasiun.setText(kodeStasiun);

        if(stsHadir.equals("1")){
            holder.mNamaRekan.setTextColor(Color.BLUE);
        }
        // This test comes after the check-in test, so a row with both flags "1" ends up red, not
        // blue.
        if(stsPulang.equals("1")){
            holder.mNamaRekan.setTextColor(Color.RED);
        }

        if (stsHadir.equals("1") && stsPulang.equals("1")){
            holder.mCheckBox.setVisibility(View.INVISIBLE);
        }else{
            holder.mCheckBox.setVisibility(View.VISIBLE);
        }

        // A colleague already checked in and out keeps his box hidden, whatever his jab.
        if(jab.equals("sembunyikan") || (stsHadir.equals("1") && stsPulang.equals("1"))){
            holder.mCheckBox.setVisibility(View.INVISIBLE);
        }else{
            holder.mCheckBox.setVisibility(View.VISIBLE);
        }

        // A recycled checkbox still shows the tick of the holder's previous row, so it is first set
        // to this row's own state, with no listener to count that change.
        holder.mCheckBox.setOnCheckedChangeListener(null);
        // contains scans the ticked NIPs linearly, once for each bound row.
        holder.mCheckBox.setChecked(checkedRekan.contains(niprekan));
        holder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    checkedRekan.add(niprekan);
                }else {
                    // remove(Object) drops only the first matching NIP, so a NIP added twice
                    // through two rows stays listed until both boxes are unticked.
                    checkedRekan.remove(niprekan);
                }
                // Rebuild the "+"-prefixed list of checked NIPs
                if (checkedRekan.size() > 0){
                    KumpulanNIPRekan = "";
                    for (int i=0; i < checkedRekan.size(); i++){
                        // Example: ticking 101 and then 205 gives "+101+205"; unticking 101 then
                        // leaves "+205", and unticking 205 as well resets the string to "".
                        KumpulanNIPRekan = KumpulanNIPRekan + "+" + checkedRekan.get(i);
                    }
                }else {
                    KumpulanNIPRekan = "";
                }
                Log.d("Kumpulan","Tugas "+KumpulanNIPRekan);
            }
        });
    }


    @Override
    public int getItemCount() {
        return mItemRekanDinas.size();
    }



    public interface OnItemClickListener{
        void onItemClick(int position);
    }

    /**
     * Returns the string as last rebuilt in onCheckedChanged, or "" before any tick. Ticks live
     * only in this adapter, so a new adapter instance starts with none.
     */
    public String getKumpulanNIPREKAN(){
        return KumpulanNIPRekan;
    }
}

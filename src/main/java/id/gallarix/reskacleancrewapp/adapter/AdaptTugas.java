/*
 * Shows task rows with a tick box. The adapter keeps the ids of ticked tasks and, after each
 * change, rebuilds a "+"-joined string of them that the screen reads through getKumpulanIdTugas.
 * Because ticks are keyed by task id, they stay with the right task when holders are recycled
 * during scrolling. Row taps go to an OnItemClickListener that each holder captures when it is
 * built, so setOnItemClickListener has to be called before the list creates its rows.
 */
package id.gallarix.reskacleancrewapp.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import id.gallarix.reskacleancrewapp.R;
import id.gallarix.reskacleancrewapp.item.itemTugas;

import java.util.ArrayList;

public class AdaptTugas extends RecyclerView.Adapter<AdaptTugas.HolderPekerjaan>{
    private Context mContext;
    /**
     * The caller's list is stored by reference; notify the adapter after changing it so the rows
     * and the count agree.
     */
    private ArrayList<itemTugas> mItemPekerjaan;
    private OnItemClickListener mListener;

    /**
     * Task ids in the order they were ticked. A duplicate appears only when two rows carry the
     * same id; remove then drops one copy at a time.
     */
    private ArrayList<String> checkedTugas = new ArrayList<String>();
    /**
     * Holds each ticked id with a "+" before it, rebuilt on every change; it is "" when nothing is
     * ticked.
     */
    private String KumpulanIdTugas = "";

    public AdaptTugas(Context context, ArrayList<itemTugas> itemPekerjaan) {
        this.mContext = context;
        this.mItemPekerjaan = itemPekerjaan;

        boolean[] mCheckedState = new boolean[mItemPekerjaan.size()];
    }

    /**
     * Each holder keeps the listener passed to its constructor, so this has to run before rows are
     * created to reach all of them.
     */
    public void setOnItemClickListener(OnItemClickListener listener){
        mListener = listener;
    }

    public class HolderPekerjaan extends RecyclerView.ViewHolder{
        public TextView mNamaPekerjaan;
        public CheckBox mCheckBox;
        public TextView mTotalDikerjakan;
        public TextView mTotalDinilai;

        /**
         * Set on each bind to the task id of the row the holder currently shows, so code holding
         * the holder can tell which task it is.
         */
        public String mIdTugas;

        public HolderPekerjaan(View itemView, final OnItemClickListener listener) {
            super(itemView);

            mNamaPekerjaan = itemView.findViewById(R.id.txt_namapekerjaan);
            mCheckBox = itemView.findViewById(R.id.rowCheckBox);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null){
                        int position = getAdapterPosition();
                        // Taps on a row without a settled position (NO_POSITION) are dropped
                        // rather than reported with a stale index.
                        if (position != RecyclerView.NO_POSITION){
                            listener.onItemClick(position);
                        }
                    }
                }
            });

            // Tick bookkeeping happens in the checked-change listener installed in
            // onBindViewHolder, which also fires when the box is clicked.
            mCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }


    @Override
    public HolderPekerjaan onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_datatugas,parent,false);
        // The holder captures the current listener once, here.
        HolderPekerjaan holderPekerjaan = new HolderPekerjaan(view,mListener);
        return holderPekerjaan;
    }

    @Override
    public void onBindViewHolder(final HolderPekerjaan holder, int position) {
        itemTugas itemTugas = mItemPekerjaan.get(position);
        final String idTugas = itemTugas.getIdTugas();
        final String dataTugas = itemTugas.getDataTugas();
        final String totalDikerjaan = itemTugas.getTot_dikerjakan();
        final String TotalDinilai = itemTugas.getTot_dinilai();

        holder.mIdTugas = idTugas;
        holder.mNamaPekerjaan.setText(dataTugas);

        // A recycled checkbox still shows the tick of the holder's previous task, so it is first set
        // to this task's own state, with no listener to count that change.
        holder.mCheckBox.setOnCheckedChangeListener(null);
        holder.mCheckBox.setChecked(checkedTugas.contains(idTugas));
        holder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    checkedTugas.add(idTugas);
                }else {
                    // remove(Object) drops only the first matching id.
                    checkedTugas.remove(idTugas);
                }
                // Rebuild the "+"-prefixed list of checked task ids
                if (checkedTugas.size() > 0){
                    KumpulanIdTugas = "";
                    for (int i=0; i < checkedTugas.size(); i++){
                        // Example: ticking ids 7 and then 3 gives "+7+3"; unticking 7 leaves "+3",
                        // and unticking 3 as well resets the string to "".
                        KumpulanIdTugas = KumpulanIdTugas + "+" + checkedTugas.get(i);
                    }
                }else {
                    KumpulanIdTugas = "";
                }
                Log.d("Kumpulan","Tugas "+ KumpulanIdTugas);
            }
        });
    }



    @Override
    public int getItemCount() {
        return mItemPekerjaan.size();
    }



    public interface OnItemClickListener{
        void onItemClick(int position);
    }

    /**
     * Returns the string as last rebuilt by the checked-change listener, or "" before any tick;
     * ticks are kept only inside this adapter instance.
     */
    public String getKumpulanIdTugas(){
        return KumpulanIdTugas;
    }
}

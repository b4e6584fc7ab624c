/*
 * Shows a checklist of itemKegiatanOTC rows and keeps the ids of ticked rows in checkedKegiatan,
 * apart from the items themselves. Each tick or untick updates that list, then rebuilds
 * KumpulanIdCeklist and JumlahCeklist from it, and callers read these through the two getters.
 * Ticks survive scrolling because each bind restores the checkbox from checkedKegiatan rather than
 * from the recycled view.
 */
package id.gallarix.reskacleancrewapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import id.gallarix.reskacleancrewapp.R;
import id.gallarix.reskacleancrewapp.item.itemKegiatanOTC;

import java.util.ArrayList;

public class AdaptCeklistKegiatan  extends RecyclerView.Adapter<AdaptCeklistKegiatan.HolderCeklistKegiatan> {

    private ArrayList<itemKegiatanOTC> mItemKegiatan;

    /**
     * Ids of ticked rows in the order they were ticked. A row is matched by its id, so two rows
     * with the same id share one tick.
     */
    private ArrayList<String> checkedKegiatan=new ArrayList<>();
    /**
     * Pipe-joined ids with a leading pipe: ticking "A7" and then "B2" gives "|A7|B2". It is empty
     * when nothing is ticked.
     */
    private String KumpulanIdCeklist="";
    /**
     * After each checkbox change this equals the size of checkedKegiatan, for example 2 in the
     * case above.
     */
    private int JumlahCeklist=0;
    private Context mContext;
    private OnItemClickListener mListener;

    public interface OnItemClickListener{
        void onItemClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        mListener=listener;
    }

    public AdaptCeklistKegiatan(Context context, ArrayList<itemKegiatanOTC>Kegiatan){
        mContext=context;
        mItemKegiatan=Kegiatan;

        boolean[] itemChecked = new boolean[mItemKegiatan.size()];
    }
    @NonNull
    @Override
    public HolderCeklistKegiatan onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v= LayoutInflater.from(mContext).inflate(R.layout.item_kegiatanotc,parent, false);
        return new HolderCeklistKegiatan(v, mListener);
    }

    @Override
    public void onBindViewHolder(@NonNull HolderCeklistKegiatan holder, int position) {
        itemKegiatanOTC currentItemH=mItemKegiatan.get(position);

        String mIdKegiatan=currentItemH.getmIDKegiatan();
        String mNoRec=currentItemH.getmNoRec();

        String mNamaKegiatan=currentItemH.getmNamaKegiatan();

        holder.txtNoRec.setText(mNoRec);
        holder.txtIdKegiatan.setText(mIdKegiatan);
        // The id view stays in the layout but hidden; ticks are keyed on the item's id, not on
        // this view.
        holder.txtIdKegiatan.setVisibility(View.INVISIBLE);
        holder.txtNamaKegiatan.setText(mNamaKegiatan);
        holder.txtNoRec.setText(mNoRec);

        final String idKegiatan = mIdKegiatan;


        // A recycled checkbox still shows the tick of the row it showed before, so it is first set
        // to this row's own state, with no listener to count that change.
        holder.txtCheckBox.setOnCheckedChangeListener(null);
        holder.txtCheckBox.setChecked(checkedKegiatan.contains(idKegiatan));
        holder.txtCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b)
                    checkedKegiatan.add(idKegiatan);
                else
                    checkedKegiatan.remove(idKegiatan);

                // Both values are rebuilt from scratch on every change, so they stay in step with
                // the list after adds and removes alike.
                if (checkedKegiatan.size() > 0) {
                    KumpulanIdCeklist="";
                    JumlahCeklist=0;
                    for (int i = 0; i < checkedKegiatan.size(); i++) {
                        KumpulanIdCeklist=KumpulanIdCeklist+"|"+checkedKegiatan.get(i);
                        JumlahCeklist=JumlahCeklist+1;
                    }
                } else {
                    KumpulanIdCeklist="";
                    JumlahCeklist=0;
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return mItemKegiatan.size();
    }



    public class HolderCeklistKegiatan extends RecyclerView.ViewHolder{

        public TextView txtIdKegiatan;
        public TextView txtNoRec;
        public TextView txtNamaKegiatan;
        public CheckBox txtCheckBox;
        public String txtIDKegiatan;
        public HolderCeklistKegiatan(@NonNull View itemView, final OnItemClickListener listener) {
            super(itemView);
            txtIdKegiatan=itemView.findViewById(R.id.txt_id_kegiatan);
            txtNoRec=itemView.findViewById(R.id.txt_norec);
            txtNamaKegiatan=itemView.findViewById(R.id.txt_nama_kegiatan);
            txtCheckBox=itemView.findViewById(R.id.rowCheckBox);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener!=null){
                        // Taps with no adapter position, between a data change and relayout, are
                        // skipped.
                        int position=getAdapterPosition();
                        if(position!=RecyclerView.NO_POSITION){
                            listener.onItemClick(position);
                        }
                    }
                }
            });
            txtCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }



    /**
     * Returns the joined ids as of the last checkbox change made by the user.
     */
    public String getKumpulanIdCeklist() {
        return KumpulanIdCeklist;
    }

    public int getJumlahCeklist() {
        return JumlahCeklist;
    }
}

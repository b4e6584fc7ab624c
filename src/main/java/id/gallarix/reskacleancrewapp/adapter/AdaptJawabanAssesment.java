/*
 * Lists assessment answers from itemAssesmentJawaban, showing each answer's number and date with
 * its id held in a hidden view. Taps pass the row's position to the listener set with
 * setOnItemClickListener.
 */
package id.gallarix.reskacleancrewapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import id.gallarix.reskacleancrewapp.R;
import id.gallarix.reskacleancrewapp.item.itemAssesmentJawaban;

import java.util.ArrayList;

public class AdaptJawabanAssesment extends RecyclerView.Adapter<AdaptJawabanAssesment.DisplayHolder> {
    public interface OnItemClickListener{
        void onItemClick(int position);
    }

    /**
     * Holders copy the listener when they are created, so it must be set before the first layout;
     * holders made earlier keep the old or null listener.
     */
    public void setOnItemClickListener(OnItemClickListener listener){
        mListener=listener;
    }

    private ArrayList<itemAssesmentJawaban> mItemData;
    private Context mContext;
    private OnItemClickListener mListener;

    /**
     * The list is held by reference and must be non-null, as getItemCount reads its size.
     */
    public AdaptJawabanAssesment(Context context, ArrayList<itemAssesmentJawaban>itemData){
        mContext=context;
        mItemData=itemData;
    }

    @NonNull
    @Override
    public DisplayHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v= LayoutInflater.from(mContext).inflate(R.layout.item_assementjawaban,parent, false);
        return new DisplayHolder(v, mListener);
    }

    @Override
    public void onBindViewHolder(@NonNull DisplayHolder holder, int position) {
        itemAssesmentJawaban currentItem=mItemData.get(position);

        String mNo=currentItem.getNo();
        String mId=currentItem.getId();
        String mTglJawab=currentItem.getTglassesment();
        String mNip=currentItem.getNip();
        String mKodeAssesment=currentItem.getKodeassesment();
        String mNilai=currentItem.getNilaiassesment();
        String mTotalNilai=currentItem.getTotalnilai();

        holder.txtNo.setText(mNo);
        // The id is written into a view the holder hides, so it is set on the row but stays out of
        // sight.
        holder.txtId.setText(mId);
        holder.txtTglJawab.setText(mTglJawab);
    }

    @Override
    public int getItemCount() {
        return mItemData.size();
    }

    public class DisplayHolder extends RecyclerView.ViewHolder{
        public TextView txtNo;
        public TextView txtTglJawab;
        public TextView txtId;
        public TextView txtNilai;

        public DisplayHolder(@NonNull View itemView, final OnItemClickListener listener) {
            super(itemView);
            txtNo=itemView.findViewById(R.id.no_jawaban);
            txtTglJawab=itemView.findViewById(R.id.tgljawaban);
            txtId=itemView.findViewById(R.id.id);
            // INVISIBLE rather than GONE keeps the id view's space in the row layout.
            txtId.setVisibility(View.INVISIBLE);
            txtNilai=itemView.findViewById(R.id.nilai);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener!=null){
                        // A tap between a data change and the next layout has no position and is
                        // ignored.
                        int position=getAdapterPosition();
                        if(position!=RecyclerView.NO_POSITION){
                            listener.onItemClick(position);
                        }
                    }
                }
            });
        }
    }
}

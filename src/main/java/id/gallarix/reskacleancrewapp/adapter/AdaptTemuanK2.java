/*
 * Lists findings in a RecyclerView, one row per itemTemuanK2, showing its number and title. Row
 * taps report the adapter position to an OnItemClickListener that each holder takes when it is
 * built, so setOnItemClickListener has to run before the rows are first created.
 */
package id.gallarix.reskacleancrewapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import id.gallarix.reskacleancrewapp.R;
import id.gallarix.reskacleancrewapp.item.itemTemuanK2;

import java.util.ArrayList;

public class AdaptTemuanK2 extends RecyclerView.Adapter<AdaptTemuanK2.TemuanK2Holder> {
    private Context mContext;
    /**
     * The caller's list is stored by reference, not copied; changes the caller makes appear only
     * after the adapter is notified.
     */
    private ArrayList<itemTemuanK2> mItemTemuanK2;
    private OnItemClickListener mListener;

    /**
     * Holders read the listener only at construction, so a listener set later does not reach rows
     * that already exist.
     */
    public void setOnItemClickListener(OnItemClickListener listener){
        mListener = listener;
    }

    public class TemuanK2Holder extends RecyclerView.ViewHolder{
        public TextView mNo;
        public TextView mJudulTemuan;
        public TextView mFoto;

        public TemuanK2Holder(View itemView, final OnItemClickListener listener) {
            super(itemView);

            mNo = itemView.findViewById(R.id.txtno);
            mJudulTemuan = itemView.findViewById(R.id.txtjudultemuan);
            mFoto = itemView.findViewById(R.id.txtadaphoto);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null){
                        // Taps on a row whose position is not settled yet (NO_POSITION) are
                        // ignored, so the listener never receives a stale index.
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION){
                            listener.onItemClick(position);
                        }
                    }
                }
            });
        }
    }


    public AdaptTemuanK2(Context context, ArrayList<itemTemuanK2>itemTemuanK2) {
        this.mContext = context;
        this.mItemTemuanK2 = itemTemuanK2;
    }

    @Override
    public TemuanK2Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_temuank2,parent,false);
        // Hands over the listener as it stands now, and this holder keeps it for its whole life.
        TemuanK2Holder temuanK2Holder = new TemuanK2Holder(view,mListener);
        return temuanK2Holder;
    }

    @Override
    public void onBindViewHolder(TemuanK2Holder holder, int position) {
        itemTemuanK2 ItemTemuanK2 = mItemTemuanK2.get(position);
        String no = ItemTemuanK2.getmNO();
        String namafoto = ItemTemuanK2.getmNamaFotoTemuan();
        String JudulTemuan= ItemTemuanK2.getmJudulTemuan();

        // The number and title are rewritten on every bind, so a recycled holder never shows the
        // previous row's number or title.
        holder.mNo.setText(no);
        holder.mJudulTemuan.setText(JudulTemuan);
    }

    @Override
    public int getItemCount() {
        // Counts the backing list directly, so the count follows the caller's list once the
        // adapter is notified.
        return mItemTemuanK2.size();
    }

    public interface OnItemClickListener{
        void onItemClick(int position);
    }
}

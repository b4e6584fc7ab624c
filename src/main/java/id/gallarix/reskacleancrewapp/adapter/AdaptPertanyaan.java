/*
 * Shows assessment questions as checkbox rows and keeps a running tally of the ticked ones.
 * onBindViewHolder fills each row and attaches a checkbox listener. That listener records the
 * question id and its yes-score in two parallel lists, then rebuilds a "|"-joined id string, a
 * "|"-joined score string and their sum. The caller reads the result through getKumpulanIdCeklist,
 * getKumpulanNilaiCeklist and getTotalNilaiAssesment. These values change only when a checkbox
 * changes, so before any tick they are empty strings and 0.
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
import id.gallarix.reskacleancrewapp.item.itemAssesmentPertanyaan;

import java.util.ArrayList;

public class AdaptPertanyaan extends RecyclerView.Adapter<AdaptPertanyaan.DisplayHolder>{

    private Context mContext;
    private ArrayList<itemAssesmentPertanyaan> mItemData;
    private OnItemClickListener mListener;
    /**
     * Holds the ticked question ids in tick order. Index i here matches index i in nilaiJawaban,
     * which holds that question's yes-score.
     */
    private ArrayList<String> checkedPertanyaan = new ArrayList<String>();
    private ArrayList<Integer> nilaiJawaban = new ArrayList<Integer>();
    private String KumpulanIdCeklist = "";
    private String KumpulanNilaiCeklist = "";
    private int NilaiAssesment=0;



    public AdaptPertanyaan(Context context, ArrayList<itemAssesmentPertanyaan> list){
        mContext = context;
        mItemData = list;
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        mListener = listener;
    }

    @NonNull
    @Override
    public DisplayHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_assementpertanyaan, parent, false);
        return new AdaptPertanyaan.DisplayHolder(v, mListener);
    }

    @Override
    public void onBindViewHolder(@NonNull final DisplayHolder holder, int position) {
        itemAssesmentPertanyaan currentItem = mItemData.get(position);

        // id and nilai_ya are declared final because the checkbox listener created below reads
        // them later, when it fires.
        final String no = currentItem.getNo();
        String pertanyaan = currentItem.getPertanyaan();
        final int nilai_ya = currentItem.getNilai_ya();
        int nilai_tdk = currentItem.getNilai_tdk();
        final String id = currentItem.getId();

        holder.txtNo.setText(no);
        holder.txtPertanyaan.setText(pertanyaan);
        holder.txtIdPertanyaan.setText(id);
        holder.txtNilaiYa.setText(String.valueOf(nilai_ya));
        holder.txtNilaiTdk.setText(String.valueOf(nilai_tdk));

        // A recycled checkbox still shows the tick of the question it showed before, so it is first
        // set to this question's own state, with no listener to count that change.
        holder.txtPilih.setOnCheckedChangeListener(null);
        holder.txtPilih.setChecked(checkedPertanyaan.contains(id));
        holder.txtPilih.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ticking appends the id and its yes-score. The no-score is only written to a
                // hidden view and is never counted.
                if (isChecked){
                    checkedPertanyaan.add(id);
                    nilaiJawaban.add(nilai_ya);
                } else {
                    // remove the id and its score at the same index so both lists stay aligned
                    int index = checkedPertanyaan.indexOf(id);
                    // A missing id (index -1) is skipped, so nothing is removed. With an int
                    // argument, remove takes a position rather than an Integer value, which keeps
                    // the score removal at the matching index.
                    if (index >= 0) {
                        checkedPertanyaan.remove(index);
                        nilaiJawaban.remove(index);
                    }
                }

                // rebuild the "|"-joined id and score lists and the total score
                if(checkedPertanyaan.size()>0){
                    KumpulanIdCeklist = "";
                    KumpulanNilaiCeklist = "";
                    NilaiAssesment = 0;
                    for(int i=0;i<checkedPertanyaan.size();i++)
                    {
                        // For example, ticking ids "7" then "9" with yes-scores 5 and 3 gives
                        // "|7|9", "|5|3" and a total of 8. Unticking "7" then rebuilds "|9", "|3"
                        // and 3.
                        KumpulanIdCeklist = KumpulanIdCeklist + "|" + checkedPertanyaan.get(i);
                        KumpulanNilaiCeklist = KumpulanNilaiCeklist + "|" + nilaiJawaban.get(i);
                        NilaiAssesment = NilaiAssesment + nilaiJawaban.get(i);
                    }

                } else {
                    KumpulanIdCeklist = "";
                    KumpulanNilaiCeklist = "";
                    NilaiAssesment = 0;
                }


            }
        });

    }

    @Override
    public int getItemCount() {
        return mItemData.size();
    }

    public class DisplayHolder extends RecyclerView.ViewHolder{
        public TextView txtNo;
        public TextView txtPertanyaan;
        public CheckBox txtPilih;
        public TextView txtIdPertanyaan;
        public TextView txtNilaiYa;
        public TextView txtNilaiTdk;




        public DisplayHolder(@NonNull View itemView, final OnItemClickListener listener) {
            super(itemView);

            txtNo = itemView.findViewById(R.id.no_pertanyaan);
            txtPertanyaan = itemView.findViewById(R.id.txtpertanyaan);
            txtPilih = itemView.findViewById(R.id.rowCheckBox);
            txtIdPertanyaan = itemView.findViewById(R.id.idpertanyaan);
            // The id and both scores are bound into hidden views. The tally uses the item values
            // captured in onBindViewHolder, not these views.
            txtIdPertanyaan.setVisibility(View.INVISIBLE);

            txtNilaiYa = itemView.findViewById(R.id.nilaiya);
            txtNilaiYa.setVisibility(View.INVISIBLE);
            txtNilaiTdk = itemView.findViewById(R.id.nilaitdk);
            txtNilaiTdk.setVisibility(View.INVISIBLE);


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener !=null){
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION){
                            listener.onItemClick(position);
                        }
                    }
                }
            });

            txtPilih.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

        }


    }

    public interface OnItemClickListener{
        void onItemClick(int position);
    }

    /**
     * Returns the id string as last rebuilt by a checkbox change, with a leading "|" whenever at
     * least one question is ticked.
     */
    public String getKumpulanIdCeklist(){
        return KumpulanIdCeklist;
    }

    public String getKumpulanNilaiCeklist(){
        return KumpulanNilaiCeklist;
    }

    /**
     * Returns the sum of the yes-scores of the currently ticked questions, kept in step with the
     * two strings.
     */
    public int getTotalNilaiAssesment(){
        return NilaiAssesment;
    }

}

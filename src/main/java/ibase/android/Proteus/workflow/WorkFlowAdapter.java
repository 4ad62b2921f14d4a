package ibase.android.Proteus.workflow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ibase.android.Proteus.R;

import java.util.ArrayList;

/**
 * Shows each workflow item with Approve and Reject buttons. Clicks go back through Getclick with
 * the row index.
 */
public class WorkFlowAdapter extends RecyclerView.Adapter<WorkFlowAdapter.ViewHolder> {
    private static final String TAG = "WorkFlowAdapter";
    private static final int REQ_CODE_SPEECH_INPUT = 9001;

    /**
     * This is the activity's own models list, not a copy. Changes made there are seen here after a
     * notify call.
     */
    private ArrayList<WorkFlowModel> mDataSet;
    Getclick sendClickPos;
    Context mContext;

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView mTextView;
        private final Button mApprove, mBtnReject;

        /**
         * Looks up the views once per holder, so binding does not search the layout again.
         */
        public ViewHolder(View v) {
            super(v);
            mTextView = v.findViewById(R.id.details);
            mApprove = v.findViewById(R.id.approve);
            mBtnReject = v.findViewById(R.id.reject);
        }

        public String toString()
        {
            return (String)mTextView.getText();
        }
    }

    // Provide a suitable constructor (depends on the kind of dataset)
    public WorkFlowAdapter(ArrayList<WorkFlowModel> dataSet, Getclick sendClickPos, Context context)
    {
        // The list is stored as passed, so the activity and the adapter share it.
        mDataSet = dataSet;
        this.sendClickPos = sendClickPos;
        mContext=context;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Create a new view, which defines the UI of the list item
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.workflow_row, viewGroup, false);

        return new ViewHolder(view);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {

        // Get element from your dataset at this position and replace the
        // contents of the view with that element
        WorkFlowModel workFlowModel = mDataSet.get(position);
        // Shows four lines: CONTEXT3, SIGNFOR, CONTEXT1 and REFID.
        viewHolder.mTextView.setText(workFlowModel.cONTEXT3 + "\n" + workFlowModel.sIGNFOR + "\n" + workFlowModel.cONTEXT1 + "\n"+ workFlowModel.rEFID);
        // Listeners are set again on every bind, so a reused view reports the index of the item it
        // shows now. That index stays correct only while the activity refreshes the whole list
        // after each removal.
        viewHolder.mApprove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    sendClickPos.getclickPos(position,"approve");
            }
        });

        // A reject does not remove the row here; the activity removes it only after a spoken
        // remark is confirmed.
        viewHolder.mBtnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    sendClickPos.getclickPos(position, "reject");
            }
        });


    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // Reads the shared list directly, so the count follows removals made by the activity.
        return mDataSet.size();
    }


}

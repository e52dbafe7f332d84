/*
 * Binds Drive file Metadata to list rows, with the title in text1 and the creation time in text2,
 * reusing recycled row views. costruiscidata joins the locale's short date format with a 24-hour
 * hour and a zero-padded minute.
 */
package com.talvovik.exportdatabase;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import apps.util.ListImageView;
import apps.util.Log;

import com.talvovik.remotecontrolrelay.R;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.widget.DataBufferAdapter;

import java.util.Calendar;
import java.util.Date;

/**
 * Adapter that shows Drive file metadata (title and creation date) in a
 * {@link android.widget.ListView}.
 */

public class ResultsAdapter extends DataBufferAdapter<Metadata> {
    Context context;
    /**
     * A single Calendar shared by every row, which costruiscidata resets to each row's time.
     */
    Calendar data;

    public ResultsAdapter(Context context) {
        super(context, R.layout.riga_googledrive_import);
        this.context = context;
        data=Calendar.getInstance();

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(getContext(),
                    R.layout.riga_googledrive_import, null);
        }
        Metadata metadata = getItem(position);


        TextView titleTextView = (TextView) convertView.findViewById(R.id.text1);

        titleTextView.setText(metadata.getTitle());

        TextView dateTextView = (TextView) convertView.findViewById(R.id.text2);

        dateTextView.setText(costruiscidata(metadata.getCreatedDate()));

        ListImageView listImageView= (ListImageView) convertView.findViewById(R.id.rbutton1);


        return convertView;
    }


    /**
     * Example: a file created at 14:05 gives the locale date, two spaces, then "14:05". The hour
     * is never padded, so 8:30 gives "8:30".
     */
    private String costruiscidata(Date dataData )
    {
        int anno ;
        int mese ;
        int giorno ;
        int giorno_settimana;
        data.setTimeInMillis(dataData.getTime());
        anno= data.get(Calendar.YEAR);
        mese = data.get(Calendar.MONTH) + 1;
        giorno = data.get(Calendar.DATE);
        giorno_settimana = data.get(Calendar.DAY_OF_WEEK);

        String dateString = DateFormat.getDateFormat(context).format(new Date(dataData.getTime()));
        int minuto = data.get(Calendar.MINUTE);
        // Minutes from 0 to 9 get a leading "0", so 5 becomes "05" while 12 stays "12".
        String minutostring = minuto < 10 ? "0" + minuto : "" + minuto;
        String datatemp = dateString +"  "+data.get(Calendar.HOUR_OF_DAY) + ":" + minutostring;
        Log.d("data secondo ora "+ dateString + " "+ datatemp);
        return datatemp;

    }

}

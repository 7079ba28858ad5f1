package com.sydetia.allgamesswitch;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Adapter for the game lists (the catalogue and the favourites) with name, date and genre. Rows
 * animate in a direction that depends on scrolling.
 */
public class CustomAdapter extends ArrayAdapter<TipoJuego> implements View.OnClickListener{

    private ArrayList<TipoJuego> dataSet;
    Context mContext;
    Typeface myTypeface;

    // View lookup cache
    private static class ViewHolder {
        TextView nombre;
        TextView fecha;
        TextView disponible;
        TextView genero;
    }

    public CustomAdapter(ArrayList<TipoJuego> data, Context context) {
        super(context, R.layout.row_item, data);
        this.dataSet = data;
        this.mContext=context;

        // The regular font is loaded once per adapter. Date and genre use it.
        this.myTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Pretendo.ttf"); // Tipografia personalizada
    }

    @Override
    public void onClick(View v) {
        int position=(Integer) v.getTag();
        TipoJuego dataModel = getItem(position);
        v.getId();
    }

    /**
     * Starts at -1 so the first row shown, position 0, counts as moving down.
     */
    private int lastPosition = -1;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        TipoJuego dataModel = getItem(position);

        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag

        final View result;

        // A new row stores its ViewHolder in the tag. Recycled rows read it back instead of
        // looking the views up again.
        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.row_item, parent, false);
            viewHolder.nombre = (TextView) convertView.findViewById(R.id.nombre);
            viewHolder.fecha = (TextView) convertView.findViewById(R.id.fecha);
            viewHolder.genero = (TextView) convertView.findViewById(R.id.genero);

            result=convertView;

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            result=convertView;
        }

        // A higher position than the last one shown means scrolling down, so the row rises from
        // the bottom. For example, last 5 and now 6 uses up_from_bottom, while last 5 and now 4
        // uses down_from_top.
        Animation animation = AnimationUtils.loadAnimation(mContext, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
        result.startAnimation(animation);
        lastPosition = position;

        Typeface negrita = Typeface.createFromAsset(getContext().getAssets(), "fonts/negrita.ttf"); // Tipografia personalizada en negrita

        viewHolder.nombre.setText(dataModel.getNombre());
        viewHolder.nombre.setGravity(Gravity.CENTER);

        if(dataModel.getDisponible()) {
        }

        // A date that contains "/" is shown as stored; parsearFecha converts any other value.
        viewHolder.fecha.setText(TipoJuego.parsearFecha(dataModel.getLanzamiento()));

        viewHolder.genero.setText(dataModel.getCategoriaString());
        viewHolder.genero.setGravity(Gravity.RIGHT);

        viewHolder.fecha.setTypeface(this.myTypeface);
        // Only the name uses the bold font.
        viewHolder.nombre.setTypeface(negrita);
        viewHolder.genero.setTypeface(this.myTypeface);

        // Return the completed view to render on screen
        return convertView;
    }
}

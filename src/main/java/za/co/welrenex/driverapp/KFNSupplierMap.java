/*
 * Plots sites on a map. onCreate asks the map fragment for its map, and onMapReady then runs
 * pr_a_ca_KFNTrackSupplierMap, adds one titled marker per row and moves the camera to a fixed
 * start point.
 */
package za.co.welrenex.driverapp;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

public class KFNSupplierMap extends FragmentActivity implements OnMapReadyCallback {
    Connection con;
    GoogleMap mMap;
    String un,pass,db,ip;
    Generics generics = new Generics();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kfnsupplier_map);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Fixed camera target used whatever the query returns; it is not derived from the markers.
        LatLng Start = new LatLng(-29, 25);
        try {
            con = generics.connectionclass(un, pass, db, ip);
            // With no connection only a toast is shown, and the map still gets its camera position
            // below.
            if (con == null) {
                Toast.makeText(this, "Check Your Internet Access!", Toast.LENGTH_LONG).show();
            } else {
                String query = "exec pr_a_ca_KFNTrackSupplierMap";
                Statement stmt = con.createStatement();
                ResultSet rs = stmt.executeQuery(query);
                while (rs.next()) {
                    LatLng Position = new LatLng(rs.getDouble("Latitude"), rs.getDouble("Longitude"));
                    // Rows whose CrossBorder is "1" get a blue marker and all others the default
                    // one; calling equals on the literal also treats a null value as not "1".
                    if("1".equals(rs.getString("CrossBorder"))){
                        mMap.addMarker(new MarkerOptions().position(Position).title(rs.getString("Sitename")).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)));
                    }else {
                        mMap.addMarker(new MarkerOptions().position(Position).title(rs.getString("Sitename")));
                    }
                }
            }
        } catch (Exception ex) {
        } finally {
            generics.close(con);
        }
        // Placed after the try block so the camera moves on success, on failure and with no
        // connection alike.
        float zoomLevel = 5.0f;
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(Start, zoomLevel));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}

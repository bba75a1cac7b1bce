/*
 * Tests the two supplier screens against the site data: KFNSupplierDetails lists the sites of the
 * province chosen in its spinner, and KFNSupplierMap places one marker for each site. site joins
 * the six text fields of one list row for a single comparison.
 */
package za.co.welrenex.driverapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.ListView;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Test;

import java.util.List;

public class SupplierScreensTest extends TestSupport {
    private static String site(ListView list, int position) {
        return row(list, position, R.id.SUPtxtSitename, R.id.SUPtxtOperatingHours, R.id.SUPtxtVendorTelNo,
                R.id.SUPtxtSiteArea, R.id.SUPtxtProvince, R.id.SUPtxtAddress);
    }

    @Test
    public void provincesListTheirSites() {
        KFNSupplierDetails screen = launch(KFNSupplierDetails.class);
        ListView list = screen.findViewById(R.id.listKFNSuppliers);
        waitFor(() -> list.getAdapter() != null);
        // Two provinces are offered, and the one at place 0 is listed first, with its one Free
        // State site.
        assertEquals(2, screen.spinnerProvince.getAdapter().getCount());
        assertEquals("Limpopo", screen.spinnerProvince.getAdapter().getItem(1));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Sasolburg Truck Stop | 24 hours | 016 100 1000 | Sasolburg | Free State | 1 Main Road", site(list, 0));
        screen.spinnerProvince.setSelection(1, false);
        // The screen keeps the chosen province in spinnerProvinceText and reloads, so both must
        // change before the rows are read.
        waitFor(() -> "Limpopo".equals(screen.spinnerProvinceText) && list.getAdapter().getCount() == 2);
        assertEquals("Beitbridge Fuel | 06:00 - 22:00 | 015 200 2000 | Musina | Limpopo | 2 Border Road", site(list, 0));
        assertEquals("Polokwane Depot | 08:00 - 17:00 | 015 300 3000 | Polokwane | Limpopo | 3 North Road", site(list, 1));
    }

    @Test
    public void mapMarksEverySiteInBlueAcrossTheBorder() {
        KFNSupplierMap screen = launch(KFNSupplierMap.class);
        // mMap starts out null and is set later, so the test waits before reading markers.
        waitFor(() -> screen.mMap != null);
        List<MarkerOptions> markers = screen.mMap.getMarkers();
        assertEquals(3, markers.size());
        // The map shows the sites of all provinces at once, with Beitbridge Fuel coloured blue and
        // Polokwane Depot left with no icon set.
        assertEquals("Beitbridge Fuel", markers.get(0).getTitle());
        assertEquals(-22.2, markers.get(0).getPosition().latitude, 1e-9);
        assertEquals(30.0, markers.get(0).getPosition().longitude, 1e-9);
        assertEquals(BitmapDescriptorFactory.HUE_BLUE, markers.get(0).getIcon().hue, 0);
        assertEquals("Polokwane Depot", markers.get(1).getTitle());
        assertNull(markers.get(1).getIcon());
        assertEquals(-29, screen.mMap.getCamera().target.latitude, 0);
        assertEquals(25, screen.mMap.getCamera().target.longitude, 0);
        assertEquals(5, screen.mMap.getCamera().zoom, 0);
    }
}

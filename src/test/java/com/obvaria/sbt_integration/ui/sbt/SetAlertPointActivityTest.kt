package com.obvaria.sbt_integration.ui.sbt

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import com.obvaria.sbt_integration.AppTest
import com.obvaria.sbt_integration.R
import com.obvaria.sbt_integration.model.School
import com.obvaria.sbt_integration.model.User
import com.obvaria.sbt_integration.ui.sbt.model.Stop
import com.obvaria.sbt_integration.utils.userLogged
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.osmdroid.api.IGeoPoint
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.Polygon
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class SetAlertPointActivityTest : AppTest() {
    private val school = GeoPoint(51.5010, -0.1416)

    private fun open(latitude: Double = 0.0, longitude: Double = 0.0, radius: Int? = null): SetAlertPointActivity {
        userLogged = User("parent", arrayListOf(School(school.latitude, school.longitude)))
        val intent = Intent(RuntimeEnvironment.getApplication(), SetAlertPointActivity::class.java)
            .putExtra("latitude", latitude).putExtra("longitude", longitude)
            .putExtra("idRoute", 1).putExtra("idStudent", 101)
            .putExtra("stops", arrayListOf(Stop("High Street", 51.5010, -0.1416), Stop("Park Lane", 51.5045, -0.1520)))
        radius?.let { intent.putExtra("radius", it) }
        val activity = Robolectric.buildActivity(SetAlertPointActivity::class.java, intent).setup().get()
        // lets the map's animations end
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        return activity
    }

    private fun map(activity: Activity) = activity.findViewById<MapView>(R.id.mapView)
    private fun label(activity: Activity) = activity.findViewById<TextView>(R.id.lblRadius).text.toString()
    private fun selected(activity: Activity) = activity.findViewById<Spinner>(R.id.spnRadius).selectedItem

    private fun circle(activity: Activity) = map(activity).overlays.filterIsInstance<Polygon>().single().actualPoints

    private fun centre(points: List<GeoPoint>) = GeoPoint(points.map { it.latitude }.average(), points.map { it.longitude }.average())

    private fun assertNear(expected: IGeoPoint, actual: IGeoPoint) {
        assertEquals(expected.latitude, actual.latitude, 0.0005)
        assertEquals(expected.longitude, actual.longitude, 0.0005)
    }

    @Test
    fun opensAtTheSchoolWithTheStopsAndTheFirstRadius() {
        val activity = open()
        assertNear(school, map(activity).mapCenter)
        assertEquals(listOf("High Street", "Park Lane"), map(activity).overlays.filterIsInstance<Marker>().map { it.title })
        assertEquals("Radius: 0.05 miles", label(activity))
        val points = circle(activity)
        assertEquals(80.0, centre(points).distanceToAsDouble(points[0]), 2.0)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.btnDelete).visibility)
    }

    /** Robolectric's spinner reports the radius selected on opening with no item view. */
    @Test
    fun editingAPointShowsDeleteItsRadiusAndMovesThere() {
        val activity = open(51.5200, -0.1300, 402)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.btnDelete).visibility)
        assertEquals("0.25 miles", selected(activity))
        assertEquals("Radius: 0.25 miles", label(activity))
        assertNear(GeoPoint(51.5200, -0.1300), map(activity).mapCenter)
    }

    @Test
    fun theSpinnerPicksARadiusAnyOtherKeepsTheFirst() {
        assertEquals("1 mile", selected(open(51.52, -0.13, 1609)))
        assertEquals("0.05 miles", selected(open(51.52, -0.13, 100)))
    }

    @Test
    fun choosingARadiusAndScrollingRedrawTheCircle() {
        val activity = open()
        activity.findViewById<Spinner>(R.id.spnRadius).setSelection(2, false)
        idle()
        assertEquals("Radius: 0.15 miles", label(activity))
        assertEquals(241.0, centre(circle(activity)).distanceToAsDouble(circle(activity)[0]), 3.0)

        map(activity).scrollBy(300, 200)
        idle()
        assertFalse(map(activity).mapCenter.latitude == school.latitude)
        assertNear(map(activity).mapCenter, centre(circle(activity)))
    }

    @Test
    fun saveAndDeleteReturnThePointAndCloseReturnsNothing() {
        val saved = open(51.5200, -0.1300, 804)
        saved.findViewById<View>(R.id.btnSave).performClick()
        val point = shadowOf(saved).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(saved).resultCode)
        assertNear(map(saved).mapCenter, GeoPoint(point.getDoubleExtra("latitude", 0.0), point.getDoubleExtra("longitude", 0.0)))
        assertEquals(listOf(804, 1, 101), listOf("radius", "idRoute", "idStudent").map { point.getIntExtra(it, -1) })

        val deleted = open(51.5200, -0.1300, 804)
        deleted.findViewById<View>(R.id.btnDelete).performClick()
        val none = shadowOf(deleted).resultIntent
        assertEquals(listOf(0.0, 0.0), listOf("latitude", "longitude").map { none.getDoubleExtra(it, -1.0) })
        assertEquals(listOf(1, 101), listOf("idRoute", "idStudent").map { none.getIntExtra(it, -1) })
        assertFalse(none.hasExtra("radius"))

        val closed = open()
        closed.findViewById<View>(R.id.imgClose).performClick()
        assertTrue(closed.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(closed).resultCode)
        assertNull(shadowOf(closed).resultIntent)
    }
}

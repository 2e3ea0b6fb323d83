package smart.cabs;

/**
 * Gson model of one guest of a roster; the names are the roster message's keys, so that the
 * round trip through MobRosterData keeps each key the readers need.
 */
public class GuestData {
    private String Add, ExpectedPickTime, PickDate, RDID, EN, DADD, DAdd, DA, EPhoto, ERadius, EGender,
            EmpLatLng, Location, EMPStatus, TagID, OTP, IsVIP, DrvReportingTime, Package;
}

package unnamed

/** The view model of the QR scan screen, which keeps no state of its own. */
class CaptureViewModel : BaseViewModel()

/** The view model of the scan history, which lives in ScanRecordRepository. */
class ScanRecordsViewModel : BaseViewModel()

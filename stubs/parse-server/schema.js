// The Parse classes and fields the app reads, queries or writes, defined up front
// (a query on a column that does not exist yet fails on PostgreSQL).
const open = { '*': true };
const clp = { find: open, count: open, get: open, create: open, update: open, delete: open, addField: open };
const cls = (className, fields) => ({ className, fields, classLevelPermissions: clp });
const str = { type: 'String' }, num = { type: 'Number' }, bool = { type: 'Boolean' }, date = { type: 'Date' };
const file = { type: 'File' }, geo = { type: 'GeoPoint' }, arr = { type: 'Array' }, obj = { type: 'Object' };
const ptr = (targetClass) => ({ type: 'Pointer', targetClass });
const rel = (targetClass) => ({ type: 'Relation', targetClass });
const strs = (...keys) => Object.fromEntries(keys.map((key) => [key, str]));

module.exports = [
  // classes the app names
  cls('_User', { firstName: str, lastName: str, userType: str, agency: ptr('Agency'), profilePhoto: file, tier: ptr('Tier') }),
  cls('Agency', { name: str }),
  cls('Region', { Name: str }),
  cls('Retailer', { Name: str, thumbnail: str, agency: ptr('Agency') }),
  cls('Branch', { Name: str, address: str, storeCode: str, active: bool, geoLocation: geo, retailer: ptr('Retailer'),
    region: ptr('Region'), user: ptr('_User'), users: arr }),
  cls('Checkin', { branch: ptr('Branch'), createdBy: ptr('_User'), geoLocation: geo }),
  cls('Staff', { firstName: str, lastName: str, branch: ptr('Branch') }),
  cls('Checkout', { branch: ptr('Branch'), createdBy: ptr('_User'), geoLocation: geo, staff: ptr('Staff'),
    signOffSignature: file, signOffType: num }),
  cls('ScheduleTarget', { status: num, user: ptr('_User'), isActive: bool, scheduleDate: date, position: num,
    store: ptr('Branch'), checkIn: ptr('Checkin'), checkOut: ptr('Checkout'), CheckingCode: str }),
  cls('Photo', { location: file }),
  cls('Principle', { Name: str, thumbnail: str }),
  cls('PrincipleAsset', { Name: str, fileType: str, fileUrl: str, file: file }),
  cls('Product', { Name: str, principle: ptr('Principle') }),
  cls('TicketStatus', {}),
  cls('TicketStatusComment', { status: ptr('TicketStatus') }),
  cls('Ticket', { status: ptr('TicketStatus'), ticketStatusComments: arr }),
  cls('iSpy', { agency: ptr('Agency'), createdBy: ptr('_User'), principle: ptr('Principle'), branch: ptr('Branch'),
    retailer: ptr('Retailer'), product: ptr('Product'), ticket: ptr('Ticket'), message: str, offlineTimeStamp: str, photos: arr }),
  cls('AgencyLabel', { agency: ptr('Agency'), scope: str, label: str, replaceTarget: str }),
  cls('ActivationType', { Name: str }),
  cls('PromotionType', { Name: str }),
  cls('Promotion', { Name: str, branch: arr, open: bool, startDate: date, endDate: date, retailer: ptr('Retailer'),
    product: ptr('Product'), promotionType: ptr('PromotionType'), activationType: ptr('ActivationType'), price: num, instruction: str }),
  cls('Communication', { createdBy: ptr('_User'), photos: arr }),
  cls('Ranking', { userId: str, username: str, profilePhoto: str, rank: num, score: num }),
  cls('Scorecard', { Name: str, principle: ptr('Principle'), agency: ptr('Agency') }),
  cls('ScorecardBranchInstance', { scorecard: ptr('Scorecard'), branch: ptr('Branch'), signature: file, completedAt: date }),
  cls('Notes', { branch: ptr('Branch'), createdBy: ptr('_User'), description: str, deleted: bool }),
  cls('Document', { branch: ptr('Branch'), fileName: str, deleted: bool }),
  cls('NotificationType', { Name: str }),
  cls('Notification', { type: ptr('NotificationType'), promotion: ptr('Promotion'), Name: str, message: str, receivedAt: date }),
  cls('CallToActionCategory', { categoryName: str }),
  cls('CallToAction', { title: str, information: str, isRedFlagTicket: bool, branch: ptr('Branch'), product: ptr('Product'),
    products: arr, photos: arr, category: ptr('CallToActionCategory') }),
  // a store's survey: surveyData is [{id, label, type: "text" | "choice" | "yesno", required, options (choice)}]
  cls('Survey', { name: str, signatureRequired: num, surveyData: arr, branch: ptr('Branch') }),
  // what sign-in reads: the user's tier, and the functions (code, type) enabled for each user
  cls('Tier', { type: str, name: str }),
  cls('Functionality', { code: str, type: str, user: ptr('_User') }),



  // server-side classes that only the cloud functions read and write
  cls('PromotionFeedback', { promotion: ptr('Promotion'), branch: ptr('Branch'), createdBy: ptr('_User') }),
  cls('SalesTarget', { branch: ptr('Branch'), channel: str, actual: num, target: num }),
  cls('ConsentSurvey', { branch: ptr('Branch'), createdBy: ptr('_User'), signature: str, answers: str }),
  cls('ScorecardQuestion', { scorecard: ptr('Scorecard'), question: str }),
  cls('ScorecardAnswer', { instance: ptr('ScorecardBranchInstance'), question: ptr('ScorecardQuestion'), answer: str }),
  cls('Application', { applicationNumber: num, ...strs('currentStatus', 'workStatus', 'applicationStart',
    'approvalDate', 'declineDate', 'reason', 'product', 'storeCode', 'store', 'rsaId', 'applicant', 'onlineStoreCode',
    'onlineSalesConsultant', 'channel', 'productCode', 'cellPhoneNumber', 'merchantCoordinator', 'salesConsultant') }),
  cls('ApplicationAuditTrail', { application: ptr('Application'), user: ptr('_User'), timeStamp: str, status: str }),
  cls('ServiceCall', { user: ptr('_User'), isOpen: bool, arrivedAt: date, hotlineNotes: str, kmTravelled: num,
    blackAndWhiteMeterReading: num, colorMeterReading: num, partsUsed: str, partsRequested: str }),



];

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
  cls('_User', { firstName: str, lastName: str, userType: str, agency: ptr('Agency') }),
  cls('Agency', { name: str }),



  // server-side classes that only the cloud functions read and write
  cls('PromotionFeedback', { promotion: ptr('Promotion'), branch: ptr('Branch'), createdBy: ptr('_User') }),
  cls('SalesTarget', { branch: ptr('Branch'), channel: num, actual: num, target: num }),
  cls('ConsentSurvey', { branch: ptr('Branch'), createdBy: ptr('_User'), signature: str, answers: str }),
  cls('ScorecardQuestion', { scorecard: ptr('Scorecard'), question: str }),
  cls('ScorecardAnswer', { instance: ptr('ScorecardBranchInstance'), question: ptr('ScorecardQuestion'), answer: str }),
  cls('Application', { applicationId: num, applicationNumber: num, ...strs('currentStatus', 'workStatus', 'applicationStart',
    'approvalDate', 'declineDate', 'reason', 'product', 'storeCode', 'store', 'rsaId', 'applicant', 'onlineStoreCode',
    'onlineSalesConsultant', 'channel', 'productCode', 'cellPhoneNumber', 'merchantCoordinator', 'salesConsultant') }),
  cls('ApplicationAuditTrail', { application: ptr('Application'), user: ptr('_User'), timeStamp: str, status: str }),
  cls('ServiceCall', { user: ptr('_User'), isOpen: bool, arrivedAt: date, hotlineNotes: str, kmTravelled: num,
    blackAndWhiteMeterReading: num, colorMeterReading: num, partsUsed: str, partsRequested: str }),



];

// The Parse classes and fields the app reads, queries or writes, defined up front
// (a query on a column that does not exist yet fails on PostgreSQL).
const open = { '*': true };
const clp = { find: open, count: open, get: open, create: open, update: open, delete: open, addField: open };
const cls = (className, fields) => ({ className, fields, classLevelPermissions: clp });
const str = { type: 'String' }, num = { type: 'Number' }, bool = { type: 'Boolean' }, date = { type: 'Date' };
const file = { type: 'File' }, geo = { type: 'GeoPoint' }, arr = { type: 'Array' }, obj = { type: 'Object' };
const ptr = (targetClass) => ({ type: 'Pointer', targetClass });
const rel = (targetClass) => ({ type: 'Relation', targetClass });

module.exports = [
  // classes the app names
  cls('_User', { firstName: str, lastName: str, userType: str, agency: ptr('Agency') }),
  cls('Agency', { name: str }),



  // server-side classes that only the cloud functions read and write



];

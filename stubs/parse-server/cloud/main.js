// Stand-in for the app's server-side cloud code: each function does its work with queries on the data.
// Results are plain objects, lists, ints, Dates or saved/fetched Parse.Objects;
// never null. An unknown id throws, which reaches the caller's error path.
const M = { useMasterKey: true };
const q = (className) => new Parse.Query(className);
const get = (className, id) => q(className).get(id, M);
const first = async (query, what) => {
  const found = await query.first(M);
  if (!found) throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, `${what} not found`);
  return found;
};
const idOf = (p) => p && p.id;
const branchesOf = (ids) => ids.map((objectId) => Parse.Object.fromJSON({ className: 'Branch', objectId }));
const asList = (v) => (v ? [].concat(v) : []);
const skipOf = (params) => Number(params.skip) || 0; // sent as a number or as text
const distinct = (objects, key) => new Set(objects.map((o) => idOf(o.get(key)))).size;
const dayRange = (ymd) => [new Date(`${ymd}T00:00:00.000Z`), new Date(`${ymd}T23:59:59.999Z`)];
const fullName = (u) => (u ? [u.get('firstName'), u.get('lastName')].filter(Boolean).join(' ') : '');
const OK = { value: 'OK' };

// Feedback the user owes on open promotions: one per (promotion, branch of the user) pair, and how many are given.
Parse.Cloud.define('requestFeedbackAndCompliance', async ({ params }) => {
  const user = await get('_User', params.user);
  const mine = new Set((await q('Branch').equalTo('user', user).limit(1000).find(M)).map((b) => b.id));
  const promotions = await q('Promotion').equalTo('open', true).limit(1000).find(M);
  const pairs = new Set();
  for (const p of promotions) {
    for (const b of asList(p.get('branch'))) if (mine.has(b.id)) pairs.add(`${p.id}/${b.id}`);
  }
  const given = await q('PromotionFeedback').equalTo('createdBy', user).containedIn('promotion', promotions).limit(1000).find(M);
  const done = new Set(given.map((f) => `${idOf(f.get('promotion'))}/${idOf(f.get('branch'))}`).filter((k) => pairs.has(k)));
  return { feedBackDone: done.size, feedBackExpected: pairs.size };
});

// One entry per store of the user, with the store's sales targets per channel.
Parse.Cloud.define('getSalesTargetForUser', async ({ params }) => {
  const user = await get('_User', params.userId);
  const branches = await q('Branch').equalTo('user', user).ascending('Name').limit(1000).find(M);
  const targets = await q('SalesTarget').containedIn('branch', branches).ascending('channel').limit(1000).find(M);
  return branches.map((b) => ({
    name: b.get('Name'),
    targets: targets.filter((t) => idOf(t.get('branch')) === b.id).map((t) => ({ actual: t.get('actual'), target: t.get('target') })),
  }));
});

// The consent form's answers (JSON text) and signature URL, saved for the user at the branch.
Parse.Cloud.define('saveConsentSurvey', async ({ params }) => {
  const [branch, user] = await Promise.all([get('Branch', params.branchId), get('_User', params.userId)]);
  await new Parse.Object('ConsentSurvey', { branch, createdBy: user, signature: params.signature, answers: params.answers }).save(null, M);
  return OK;
});

// The branch's open promotions, live notes and documents, staff, and sales targets per channel.
Parse.Cloud.define('getBranchCounts', async ({ params }) => {
  const branch = await get('Branch', params.branchId);
  const live = (className) => q(className).equalTo('branch', branch).notEqualTo('deleted', true).count(M);
  const [Promotions, Notes, Documents, Staff, targets] = await Promise.all([
    q('Promotion').containedIn('branch', [branch]).equalTo('open', true).count(M),
    live('Notes'),
    live('Document'),
    q('Staff').equalTo('branch', branch).count(M),
    q('SalesTarget').equalTo('branch', branch).ascending('channel').limit(1000).find(M),
  ]);
  const salesTargets = targets.map((t) => ({ channel: t.get('channel'), actual: t.get('actual'), target: t.get('target') }));
  return { Promotions, Notes, Documents, Staff, salesTargets };
});

// What happened at the branch, newest first, 10 a page: check-ins, check-outs, notes and documents.
const ACTIVITY = {
  Checkin: (o) => fullName(o.get('createdBy')),
  Checkout: (o) => fullName(o.get('createdBy')),
  Notes: (o) => o.get('description') || '',
  Document: (o) => o.get('fileName') || '',
};
Parse.Cloud.define('getBranchActivity', async ({ params }) => {
  const branch = await get('Branch', params.branchId);
  const skip = skipOf(params);
  const lists = await Promise.all(Object.keys(ACTIVITY).map((className) => {
    const query = q(className).equalTo('branch', branch).include('createdBy').descending('createdAt').limit(skip + 10);
    return (className === 'Notes' || className === 'Document' ? query.notEqualTo('deleted', true) : query).find(M);
  }));
  return lists.flat().sort((a, b) => b.createdAt - a.createdAt).slice(skip, skip + 10)
    .map((o) => ({ TimeStamp: o.createdAt, Object: o.id, Title: ACTIVITY[o.className](o), Type: o.className }));
});

// Answers given in the scorecard's instances at the given branches, as {branch id: distinct questions answered}.
async function answeredByBranch(scorecard, branchIds) {
  const instances = await q('ScorecardBranchInstance').equalTo('scorecard', scorecard).containedIn('branch', branchesOf(branchIds))
    .limit(1000).find(M);
  const answers = await q('ScorecardAnswer').containedIn('instance', instances).limit(10000).find(M);
  return Object.fromEntries(branchIds.map((id) => {
    const ofBranch = new Set(instances.filter((i) => idOf(i.get('branch')) === id).map((i) => i.id));
    return [id, distinct(answers.filter((a) => ofBranch.has(idOf(a.get('instance')))), 'question')];
  }));
}
const questionCount = (scorecard) => q('ScorecardQuestion').equalTo('scorecard', scorecard).count(M);

// The scorecard's question total and, per branch sent, how many of its questions are answered.
Parse.Cloud.define('getBranchSurveyComplianceNew', async ({ params }) => {
  const scorecard = await get('Scorecard', params.scorecardId);
  const branches = asList(params.branches);
  const [totalQuestionCount, answered] = await Promise.all([questionCount(scorecard), answeredByBranch(scorecard, branches)]);
  return { totalQuestionCount, branchStatusArray: branches.map((id) => ({ id, count: answered[id] })) };
});

// Completed surveys (instances signed off through saveScorecardInstance) of the scorecard per branch.
Parse.Cloud.define('getBranchSurveyCompleteCount', async ({ params }) => {
  const scorecard = await get('Scorecard', params.scorecardId);
  const branches = asList(params.branches);
  const done = await q('ScorecardBranchInstance').equalTo('scorecard', scorecard).exists('completedAt')
    .containedIn('branch', branchesOf(branches)).limit(1000).find(M);
  return { branchCompleteArray: branches.map((id) => ({ id, count: done.filter((i) => idOf(i.get('branch')) === id).length })) };
});

// Completes a signed instance whose every question is answered; otherwise answers INCOMPLETE.
Parse.Cloud.define('saveScorecardInstance', async ({ params }) => {
  const instance = await get('ScorecardBranchInstance', params.scorecardBranchInstanceId);
  const scorecard = instance.get('scorecard');
  const [total, answered] = await Promise.all([questionCount(scorecard), answeredByBranch(scorecard, [idOf(instance.get('branch'))])]);
  if (!instance.get('signature') || answered[idOf(instance.get('branch'))] < total) return { value: 'INCOMPLETE' };
  await instance.save({ completedAt: new Date() }, M);
  return OK;
});

// The user's check-out at the branch, with the signature, sign-off type and signing staff member sent;
// it also closes the user's schedule target for that store and day.
Parse.Cloud.define('createCheckout', async ({ params }) => {
  const [user, branch] = await Promise.all([get('_User', params.userId), get('Branch', params.branchId)]);
  const checkout = new Parse.Object('Checkout', { branch, createdBy: user });
  const g = params.geoLocation;
  if (g) checkout.set('geoLocation', new Parse.GeoPoint(g.latitude, g.longitude));
  if (params.signOffSignature) checkout.set('signOffSignature', params.signOffSignature);
  if (params.signOffType !== undefined) checkout.set('signOffType', params.signOffType);
  if (params.staffId) checkout.set('staff', await get('Staff', params.staffId));
  await checkout.save(null, M);
  const [from, to] = dayRange(params.timeStamp);
  const targets = await q('ScheduleTarget').equalTo('user', user).equalTo('store', branch)
    .greaterThanOrEqualTo('scheduleDate', from).lessThanOrEqualTo('scheduleDate', to).find(M);
  targets.forEach((t) => t.set('checkOut', checkout));
  await Parse.Object.saveAll(targets, M);
  return OK;
});

// Applications are found by their store (consultant) code; a code no application carries is not valid.
const byCode = async (code) => {
  await first(q('Application').equalTo('storeCode', code), `Consultant code ${code}`);
  return q('Application').equalTo('storeCode', code);
};

// The consultant's applications, 20 a page, grouped by current status as plain maps.
Parse.Cloud.define('getApplications', async ({ params }) => {
  const apps = await (await byCode(params.storeCode)).descending('applicationStart').skip(skipOf(params)).limit(20).find(M);
  const groups = new Map();
  for (const a of apps) {
    const status = a.get('currentStatus');
    if (!groups.has(status)) groups.set(status, { statusName: status, applications: [] });
    groups.get(status).applications.push({
      applicationId: a.id, applicationNumber: a.get('applicationNumber'),
      currentStatus: status, product: a.get('product'), applicationStart: a.get('applicationStart'),
    });
  }
  return [...groups.values()];
});

// The consultant's applications whose applicant ID number starts with the search text.
Parse.Cloud.define('getFilterApplicationsForApp', async ({ params }) => {
  const apps = await (await byCode(params.consultantCode)).startsWith('rsaId', params.searchString || '')
    .descending('applicationStart').limit(100).find(M);
  return { application: apps };
});

const applicationNumbered = (id) => first(q('Application').equalTo('applicationNumber', Number(id)), `Application ${id}`);

// The application with that number (the detail screen's numeric id), as the one entry of a list; its dates are ISO text.
Parse.Cloud.define('getApplicationById', async ({ params }) => ({ application: [await applicationNumbered(params.id)] }));

// Records what the user did with the application (its number arrives as branchId) and when.
Parse.Cloud.define('applicationAuditTrail', async ({ params }) => {
  const [application, user] = await Promise.all([applicationNumbered(params.branchId), get('_User', params.userId)]);
  await new Parse.Object('ApplicationAuditTrail', { application, user, timeStamp: params.timeStamp, status: params.status }).save(null, M);
  return OK;
});

// The user's open or closed calls, 20 a page.
Parse.Cloud.define('getServiceCalls', async ({ params }) => {
  const user = await get('_User', params.userId);
  return q('ServiceCall').equalTo('user', user).equalTo('isOpen', params.isOpen === true)
    .descending('createdAt').skip(skipOf(params)).limit(20).find(M);
});

// Records the arrival at the call and answers the call in a list.
Parse.Cloud.define('checkIn', async ({ params }) => {
  const call = await get('ServiceCall', params.serviceCallId);
  return [await call.save({ arrivedAt: params.arrivedAt }, M)];
});

// Records the technician's report on the call; parts only when sent.
const SERVICE_REPORT = ['hotlineNotes', 'kmTravelled', 'blackAndWhiteMeterReading', 'colorMeterReading', 'partsUsed', 'partsRequested'];
Parse.Cloud.define('updateServiceCall', async ({ params }) => {
  const call = await get('ServiceCall', params.serviceCallId);
  for (const key of SERVICE_REPORT) if (key in params) call.set(key, params[key]);
  return call.save(null, M);
});

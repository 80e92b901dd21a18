-- The app's database. The build turns this file into assets/SmartQI_2.sqlite,
-- which IntroActivity copies on start (SmartQIDBHelper creates no tables).
-- Most tables are read with "select *" and cursor positions, so the column
-- order of every table matters. User tables ship empty; NIHSS and the MAGIC
-- tables are pre-filled.

BEGIN TRANSACTION;

-- ---------------------------------------------------------------- user data

CREATE TABLE MemberInfo (
    mid INTEGER PRIMARY KEY,
    id TEXT,
    name TEXT,
    selected TEXT
);

CREATE TABLE Notice (
    sid INTEGER,
    Title TEXT,
    Content TEXT,
    RegTime TEXT,
    New INTEGER
);

CREATE TABLE PushMsg (
    message TEXT,
    time_millis TEXT
);

CREATE TABLE ChattingRoom (
    rid INTEGER,
    PatientName TEXT,
    Member TEXT,
    Millis TEXT,
    NumberOfMember TEXT,
    ReportID TEXT,
    ID TEXT
);

CREATE TABLE ChatList (
    cid INTEGER,
    rid INTEGER,
    Chat TEXT,
    Name TEXT,
    Millis TEXT,
    ID TEXT,
    Read TEXT
);

CREATE TABLE ENDReporting (
    sid INTEGER PRIMARY KEY,
    PatientName TEXT,
    END TEXT,
    Date TEXT,
    Time TEXT,
    Millis TEXT,
    NHISS TEXT,
    Memo TEXT,
    RegistTime TEXT,
    Hospital TEXT,
    ChattingCreated TEXT,
    rid INTEGER,
    nihss_id INTEGER,
    nihss_arr TEXT
);

-- 23 columns, in the order MagicListActivity inserts them.
CREATE TABLE AdmissionData (
    admission_id INTEGER,
    patient_name TEXT,
    age TEXT,
    sex TEXT,
    first_atime TEXT,
    nihss TEXT,
    stroke_type TEXT,
    magic_id INTEGER,
    memo TEXT,
    specialist_id TEXT,
    reporter_id TEXT,
    reg_date TEXT,
    result_id TEXT,
    magic_bypass TEXT,
    iv TEXT,
    ia TEXT,
    iv_ia TEXT,
    not_performed TEXT,
    another TEXT,
    rtpa TEXT,
    urokinase TEXT,
    abciximab TEXT,
    throm_time TEXT
);

-- 39 columns, in the order MagicListActivity inserts them.
CREATE TABLE AdmissionDetailData (
    admission_detail_id INTEGER,
    patient_name TEXT,
    age TEXT,
    sex TEXT,
    known_type TEXT,
    last_normal_time TEXT,
    known_time TEXT,
    arrival_time TEXT,
    nihss TEXT,
    prev_mrs TEXT,
    stroke_type TEXT,
    height TEXT,
    weight TEXT,
    hx_stroke TEXT,
    hx_ht TEXT,
    hx_dm TEXT,
    hx_hl TEXT,
    hx_smoking TEXT,
    hx_af TEXT,
    hx_chd TEXT,
    route TEXT,
    resident_id TEXT,
    specialist_id TEXT,
    nr_time TEXT,
    throm_time TEXT,
    ia TEXT,
    iv TEXT,
    iv_ia TEXT,
    not_performed TEXT,
    another TEXT,
    rtpa TEXT,
    urokinase TEXT,
    abciximab TEXT,
    memo TEXT,
    reporter_id TEXT,
    magic_result_id INTEGER,
    reg_date TEXT,
    result_id TEXT,
    magic_bypass TEXT
);

-- One saved MAGIC walk: up to 8 steps (step name, chosen label, chosen
-- sub-answer), then the result text.
CREATE TABLE MAGICData (
    data_id INTEGER,
    "1_step" TEXT, "1_select" TEXT, "1_answer" TEXT,
    "2_step" TEXT, "2_select" TEXT, "2_answer" TEXT,
    "3_step" TEXT, "3_select" TEXT, "3_answer" TEXT,
    "4_step" TEXT, "4_select" TEXT, "4_answer" TEXT,
    "5_step" TEXT, "5_select" TEXT, "5_answer" TEXT,
    "6_step" TEXT, "6_select" TEXT, "6_answer" TEXT,
    "7_step" TEXT, "7_select" TEXT, "7_answer" TEXT,
    "8_step" TEXT, "8_select" TEXT, "8_answer" TEXT,
    result TEXT
);

-- sid, an unused column, then the chosen answer position of each of the
-- 15 NIHSS items in order.
CREATE TABLE NIHSSData (
    sid INTEGER,
    spare TEXT,
    a1 INTEGER, a2 INTEGER, a3 INTEGER, a4 INTEGER, a5 INTEGER,
    a6 INTEGER, a7 INTEGER, a8 INTEGER, a9 INTEGER, a10 INTEGER,
    a11 INTEGER, a12 INTEGER, a13 INTEGER, a14 INTEGER, a15 INTEGER
);

-- ---------------------------------------------------------------- NIHSS

-- Answer i is in column answer<i>, its score in score<i>; unused slots are
-- '' with score 0. A score of 9 means untestable and counts as 0.
CREATE TABLE NIHSS (
    id INTEGER PRIMARY KEY,
    question TEXT NOT NULL DEFAULT '',
    description TEXT NOT NULL DEFAULT '',
    answer_count INTEGER NOT NULL,
    answer1 TEXT NOT NULL DEFAULT '',
    answer2 TEXT NOT NULL DEFAULT '',
    answer3 TEXT NOT NULL DEFAULT '',
    answer4 TEXT NOT NULL DEFAULT '',
    answer5 TEXT NOT NULL DEFAULT '',
    answer6 TEXT NOT NULL DEFAULT '',
    score1 INTEGER NOT NULL DEFAULT 0,
    score2 INTEGER NOT NULL DEFAULT 0,
    score3 INTEGER NOT NULL DEFAULT 0,
    score4 INTEGER NOT NULL DEFAULT 0,
    score5 INTEGER NOT NULL DEFAULT 0,
    score6 INTEGER NOT NULL DEFAULT 0
);

INSERT INTO NIHSS VALUES (1, '1a. Level of Consciousness',
    'Rate how alert the patient is, even if evaluation is hindered by intubation, language barrier or trauma.',
    4, 'Alert', 'Not alert, arousable by minor stimulation', 'Not alert, requires repeated or painful stimulation', 'Unresponsive or reflex responses only', '', '',
    0, 1, 2, 3, 0, 0);
INSERT INTO NIHSS VALUES (2, '1b. LOC Questions',
    'Ask the patient the month and his or her age. Only the first answer counts.',
    3, 'Answers both questions correctly', 'Answers one question correctly', 'Answers neither question correctly', '', '', '',
    0, 1, 2, 0, 0, 0);
INSERT INTO NIHSS VALUES (3, '1c. LOC Commands',
    'Ask the patient to open and close the eyes, then to grip and release the non-paretic hand.',
    3, 'Performs both tasks correctly', 'Performs one task correctly', 'Performs neither task correctly', '', '', '',
    0, 1, 2, 0, 0, 0);
INSERT INTO NIHSS VALUES (4, '2. Best Gaze',
    'Test horizontal eye movements only, voluntarily or with the oculocephalic reflex.',
    3, 'Normal', 'Partial gaze palsy', 'Forced deviation or total gaze paresis', '', '', '',
    0, 1, 2, 0, 0, 0);
INSERT INTO NIHSS VALUES (5, '3. Visual',
    'Test the upper and lower quadrants of the visual fields by confrontation.',
    4, 'No visual loss', 'Partial hemianopia', 'Complete hemianopia', 'Bilateral hemianopia (including cortical blindness)', '', '',
    0, 1, 2, 3, 0, 0);
INSERT INTO NIHSS VALUES (6, '4. Facial Palsy',
    'Ask the patient to show the teeth, raise the eyebrows and close the eyes tightly.',
    4, 'Normal symmetrical movement', 'Minor paralysis', 'Partial paralysis (lower face)', 'Complete paralysis of one or both sides', '', '',
    0, 1, 2, 3, 0, 0);
INSERT INTO NIHSS VALUES (7, '5a. Motor Arm - Left',
    'Hold the arm extended at 90 degrees (sitting) or 45 degrees (supine) for 10 seconds.',
    6, 'No drift', 'Drift before 10 seconds, does not hit bed', 'Some effort against gravity', 'No effort against gravity, limb falls', 'No movement', 'Untestable (amputation or joint fusion)',
    0, 1, 2, 3, 4, 9);
INSERT INTO NIHSS VALUES (8, '5b. Motor Arm - Right',
    'Hold the arm extended at 90 degrees (sitting) or 45 degrees (supine) for 10 seconds.',
    6, 'No drift', 'Drift before 10 seconds, does not hit bed', 'Some effort against gravity', 'No effort against gravity, limb falls', 'No movement', 'Untestable (amputation or joint fusion)',
    0, 1, 2, 3, 4, 9);
INSERT INTO NIHSS VALUES (9, '6a. Motor Leg - Left',
    'Hold the leg raised at 30 degrees (supine) for 5 seconds.',
    6, 'No drift', 'Drift before 5 seconds, does not hit bed', 'Some effort against gravity', 'No effort against gravity, leg falls', 'No movement', 'Untestable (amputation or joint fusion)',
    0, 1, 2, 3, 4, 9);
INSERT INTO NIHSS VALUES (10, '6b. Motor Leg - Right',
    'Hold the leg raised at 30 degrees (supine) for 5 seconds.',
    6, 'No drift', 'Drift before 5 seconds, does not hit bed', 'Some effort against gravity', 'No effort against gravity, leg falls', 'No movement', 'Untestable (amputation or joint fusion)',
    0, 1, 2, 3, 4, 9);
INSERT INTO NIHSS VALUES (11, '7. Limb Ataxia',
    'Finger-nose-finger and heel-shin tests on both sides, with the eyes open.',
    4, 'Absent', 'Present in one limb', 'Present in two limbs', 'Untestable (amputation or joint fusion)', '', '',
    0, 1, 2, 9, 0, 0);
INSERT INTO NIHSS VALUES (12, '8. Sensory',
    'Test sensation to pinprick on the face, arms, trunk and legs.',
    3, 'Normal, no sensory loss', 'Mild to moderate sensory loss', 'Severe to total sensory loss', '', '', '',
    0, 1, 2, 0, 0, 0);
INSERT INTO NIHSS VALUES (13, '9. Best Language',
    'Ask the patient to describe a picture, name objects and read sentences.',
    4, 'No aphasia, normal', 'Mild to moderate aphasia', 'Severe aphasia', 'Mute, global aphasia', '', '',
    0, 1, 2, 3, 0, 0);
INSERT INTO NIHSS VALUES (14, '10. Dysarthria',
    'Ask the patient to read or repeat words from a list.',
    4, 'Normal', 'Mild to moderate dysarthria', 'Severe dysarthria', 'Untestable (intubated or other physical barrier)', '', '',
    0, 1, 2, 9, 0, 0);
INSERT INTO NIHSS VALUES (15, '11. Extinction and Inattention',
    'Test for neglect with double simultaneous stimulation (visual, tactile, spatial).',
    3, 'No abnormality', 'Inattention or extinction in one modality', 'Profound hemi-inattention in more than one modality', '', '', '',
    0, 1, 2, 0, 0, 0);

-- ---------------------------------------------------------------- MAGIC

-- One row per question, shown in mid order. next_yes, next_no and
-- next_neutral name either the step of a later row or a result title
-- (MAGICResult.title); next_neutral '0' hides the third button.
-- answer_yes / answer_no name a MAGICAnswer list shown under that button
-- (0 = none). An empty question_desc_title means no description block.
CREATE TABLE MAGIC (
    mid INTEGER PRIMARY KEY,
    step TEXT NOT NULL,
    step_string TEXT NOT NULL DEFAULT '',
    next_yes TEXT NOT NULL,
    str_yes TEXT NOT NULL,
    next_no TEXT NOT NULL,
    str_no TEXT NOT NULL,
    next_neutral TEXT NOT NULL DEFAULT '0',
    str_neutral TEXT NOT NULL DEFAULT '',
    question TEXT NOT NULL DEFAULT '',
    answer_yes INTEGER NOT NULL DEFAULT 0,
    answer_no INTEGER NOT NULL DEFAULT 0,
    answer_neutral INTEGER NOT NULL DEFAULT 0,
    question_desc_title TEXT NOT NULL DEFAULT '',
    question_desc TEXT NOT NULL DEFAULT ''
);

INSERT INTO MAGIC VALUES (1, '1', 'Work-up',
    '2', 'Yes', 'UD-IC', 'No', '0', '',
    'Were brain imaging, vessel imaging and cardiac evaluation all completed?',
    0, 1, 0,
    'Complete evaluation',
    'Brain MRI or CT, imaging of the extracranial and intracranial arteries (CTA, MRA or duplex), and ECG with echocardiography or rhythm monitoring.');
INSERT INTO MAGIC VALUES (2, '2', 'Other determined cause',
    '3', 'Yes', '4', 'No', '0', '',
    'Is there a specific rare cause of the stroke?',
    2, 0, 0, '', '');
INSERT INTO MAGIC VALUES (3, '3', 'Competing cause',
    'UD>2', 'Yes', 'OD', 'No', '0', '',
    'Is there also a high-risk cardiac source or a stenosis of 50% or more in the artery supplying the infarct?',
    0, 0, 0, '', '');
INSERT INTO MAGIC VALUES (4, '4', 'Cardiac source',
    '5', 'High-risk source', '6', 'No source', 'Possible CE', 'Medium-risk source',
    'Is there a cardiac source of embolism?',
    3, 0, 0,
    'Medium-risk sources',
    'Patent foramen ovale, atrial septal aneurysm, mitral annular calcification, congestive heart failure, hypokinetic LV segment.');
INSERT INTO MAGIC VALUES (5, '5', 'Coexisting stenosis',
    'UD>2', 'Yes', 'CE', 'No', '0', '',
    'Is there also a stenosis of 50% or more in the artery supplying the infarct?',
    0, 0, 0, '', '');
INSERT INTO MAGIC VALUES (6, '6', 'Large artery',
    'LAA', '50% or more', '7', 'No plaque', '8', 'Less than 50%',
    'How much is the artery supplying the infarct narrowed by atherosclerosis?',
    4, 0, 0, '', '');
INSERT INTO MAGIC VALUES (7, '7', 'Lesion pattern',
    'SVO', 'Yes', 'Possible CE', 'No', '0', '',
    'Is the infarct a single small subcortical lesion (under 20 mm on DWI) in the territory of a perforating artery?',
    0, 0, 0, '', '');
INSERT INTO MAGIC VALUES (8, '8', 'Branch pattern',
    'LAA-BR', 'Yes', 'LAA-LC', 'No', '0', '',
    'Does the infarct start at the origin of a perforating branch of the plaque-bearing artery?',
    0, 0, 0, '', '');

-- Sub-answer lists. answer_count answers in answer1.., the rest ''.
-- answer_type: 1 = list under Yes, 2 = list under No.
CREATE TABLE MAGICAnswer (
    answer_id INTEGER PRIMARY KEY,
    answer_type INTEGER NOT NULL DEFAULT 0,
    answer_count INTEGER NOT NULL DEFAULT 0,
    answer1 TEXT NOT NULL DEFAULT '',
    answer2 TEXT NOT NULL DEFAULT '',
    answer3 TEXT NOT NULL DEFAULT '',
    answer4 TEXT NOT NULL DEFAULT '',
    answer5 TEXT NOT NULL DEFAULT '',
    answer6 TEXT NOT NULL DEFAULT '',
    answer7 TEXT NOT NULL DEFAULT '',
    answer8 TEXT NOT NULL DEFAULT '',
    answer9 TEXT NOT NULL DEFAULT '',
    answer10 TEXT NOT NULL DEFAULT '',
    answer11 TEXT NOT NULL DEFAULT '',
    answer12 TEXT NOT NULL DEFAULT '',
    answer13 TEXT NOT NULL DEFAULT '',
    answer14 TEXT NOT NULL DEFAULT '',
    answer15 TEXT NOT NULL DEFAULT ''
);

INSERT INTO MAGICAnswer (answer_id, answer_type, answer_count, answer1, answer2, answer3)
    VALUES (1, 2, 3, 'Brain imaging missing', 'Vessel imaging missing', 'Cardiac evaluation missing');
INSERT INTO MAGICAnswer (answer_id, answer_type, answer_count, answer1, answer2, answer3, answer4, answer5)
    VALUES (2, 1, 5, 'Arterial dissection', 'Vasculitis', 'Hypercoagulable state', 'Moyamoya disease', 'Other specific cause');
INSERT INTO MAGICAnswer (answer_id, answer_type, answer_count, answer1, answer2, answer3, answer4, answer5, answer6)
    VALUES (3, 1, 6, 'Atrial fibrillation', 'Mechanical heart valve', 'Recent myocardial infarction', 'Left ventricular thrombus', 'Dilated cardiomyopathy', 'Infective endocarditis');
INSERT INTO MAGICAnswer (answer_id, answer_type, answer_count, answer1, answer2, answer3, answer4)
    VALUES (4, 1, 4, 'Extracranial carotid artery', 'Intracranial carotid or middle cerebral artery', 'Vertebral or basilar artery', 'Aortic arch');

-- Result texts, found by title (the result name a branch leads to).
CREATE TABLE MAGICResult (
    rid INTEGER PRIMARY KEY,
    title TEXT NOT NULL,
    content TEXT NOT NULL DEFAULT ''
);

INSERT INTO MAGICResult VALUES (1, 'LAA', 'Large artery atherosclerosis: stenosis of 50% or more, or occlusion, of the artery supplying the infarct.');
INSERT INTO MAGICResult VALUES (2, 'LAA-BR', 'Large artery atherosclerosis, branch occlusion: plaque in the parent artery blocks the origin of a perforating branch.');
INSERT INTO MAGICResult VALUES (3, 'LAA-LC', 'Large artery atherosclerosis with less than 50% stenosis of the artery supplying the infarct.');
INSERT INTO MAGICResult VALUES (4, 'CE', 'Cardioembolism: a high-risk cardiac source of embolism and no other cause.');
INSERT INTO MAGICResult VALUES (5, 'Possible CE', 'Possible cardioembolism: a medium-risk cardiac source, or an embolic pattern with no other cause found.');
INSERT INTO MAGICResult VALUES (6, 'SVO', 'Small vessel occlusion: a single small subcortical infarct in a perforating artery territory without relevant large artery disease.');
INSERT INTO MAGICResult VALUES (7, 'OD', 'Stroke of other determined cause.');
INSERT INTO MAGICResult VALUES (8, 'UD>2', 'Undetermined cause: two or more possible causes.');
INSERT INTO MAGICResult VALUES (9, 'UD-IC', 'Undetermined cause: incomplete evaluation.');

COMMIT;

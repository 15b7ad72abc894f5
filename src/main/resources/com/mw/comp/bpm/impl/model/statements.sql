-- Named statements of com.mw.comp.bpm (BPMCmd.sql). Format: see the project conventions.
-- :name is a parameter; [ ... ] is dropped when a parameter in it is absent or null.
-- A flag such as [ and (:runtime = false or ...)] filters only when the flag is true.
-- rt.X.backup copies the rows that rt.X.delete (same parameters) removes into BPM_HI_X.

-- process: runtime
-- name: rt.process.query
select p.* from BPM_RT_PROCESS p
left join BPM_PROCESS_DEF d on d.ID = p.DEFINITION_ID
where 1 = 1
[ and p.ID = :id]
[ and p.PARENT_ID = :parentId]
[ and p.DEFINITION_ID = :definitionId]
[ and p.STATUS = :status]
[ and p.BUSINESS_ID = :businessId]
-- type and version are those of the definition
[ and d.TYPE = :type]
[ and d.VERSION = :version]
order by p.CREATE_TIME, p.ID

-- name: rt.process.count
select count(*) from BPM_RT_PROCESS p
left join BPM_PROCESS_DEF d on d.ID = p.DEFINITION_ID
where 1 = 1
[ and p.ID = :id]
[ and p.PARENT_ID = :parentId]
[ and p.DEFINITION_ID = :definitionId]
[ and p.STATUS = :status]
[ and p.BUSINESS_ID = :businessId]
-- type and version are those of the definition
[ and d.TYPE = :type]
[ and d.VERSION = :version]

-- name: rt.process.backup
insert into BPM_HI_PROCESS (ID, PARENT_ID, DEFINITION_ID, DEFINITION_NAME, BUSINESS_ID, BUSINESS_NAME, STATUS, CREATOR, CREATOR_ID, DATA, CREATE_TIME, FINISH_TIME)
select ID, PARENT_ID, DEFINITION_ID, DEFINITION_NAME, BUSINESS_ID, BUSINESS_NAME, STATUS, CREATOR, CREATOR_ID, DATA, CREATE_TIME, FINISH_TIME
from BPM_RT_PROCESS
where ID = :id

-- name: rt.process.delete
delete from BPM_RT_PROCESS
where ID = :id

-- execution: runtime
-- name: rt.execution.query
select e.* from BPM_RT_EXECUTION e
where 1 = 1
[ and e.ID = :id]
[ and e.PARENT_ID = :parentId]
[ and e.PROCESS_ID = :processId]
[ and e.PROCESS_DEF_ID = :processDefId]
[ and e.ACTIVITY_ID = :activityId]
[ and e.TYPE = :type]
[ and e.STATUS = :status]
order by e.CREATE_TIME, e.ID

-- name: rt.execution.count
select count(*) from BPM_RT_EXECUTION e
where 1 = 1
[ and e.ID = :id]
[ and e.PARENT_ID = :parentId]
[ and e.PROCESS_ID = :processId]
[ and e.PROCESS_DEF_ID = :processDefId]
[ and e.ACTIVITY_ID = :activityId]
[ and e.TYPE = :type]
[ and e.STATUS = :status]

-- name: rt.execution.backup
insert into BPM_HI_EXECUTION (ID, PARENT_ID, PROCESS_ID, PROCESS_DEF_ID, ACTIVITY_ID, ACTIVITY_NAME, TYPE, STATUS, DATA, CREATE_TIME, FINISH_TIME)
select ID, PARENT_ID, PROCESS_ID, PROCESS_DEF_ID, ACTIVITY_ID, ACTIVITY_NAME, TYPE, STATUS, DATA, CREATE_TIME, FINISH_TIME
from BPM_RT_EXECUTION
where 1 = 1
[ and ID = :id]
[ and PROCESS_ID = :processId]

-- name: rt.execution.delete
delete from BPM_RT_EXECUTION
where 1 = 1
[ and ID = :id]
[ and PROCESS_ID = :processId]

-- user task: runtime
-- name: rt.usertask.query
select t.* from BPM_RT_USER_TASK t
where 1 = 1
[ and t.ID = :id]
[ and t.EXECUTION_ID = :executionId]
[ and t.PROCESS_ID = :processId]
[ and t.PROCESS_DEF_ID = :processDefId]
[ and t.ACTIVITY_ID = :activityId]
[ and t.ASSIGNEE_ID = :assigneeId]
[ and t.OWNER_ID = :ownerId]
[ and t.STATUS = :status]
order by t.CREATE_TIME, t.ID

-- name: rt.usertask.count
select count(*) from BPM_RT_USER_TASK t
where 1 = 1
[ and t.ID = :id]
[ and t.EXECUTION_ID = :executionId]
[ and t.PROCESS_ID = :processId]
[ and t.PROCESS_DEF_ID = :processDefId]
[ and t.ACTIVITY_ID = :activityId]
[ and t.ASSIGNEE_ID = :assigneeId]
[ and t.OWNER_ID = :ownerId]
[ and t.STATUS = :status]

-- name: rt.usertask.backup
insert into BPM_HI_USER_TASK (ID, NAME, EXECUTION_ID, ACTIVITY_ID, PROCESS_ID, PROCESS_DEF_ID, ASSIGNEE, ASSIGNEE_ID, OWNER, OWNER_ID, STATUS, CREATE_TIME, CLAIM_TIME, FINISH_TIME)
select ID, NAME, EXECUTION_ID, ACTIVITY_ID, PROCESS_ID, PROCESS_DEF_ID, ASSIGNEE, ASSIGNEE_ID, OWNER, OWNER_ID, STATUS, CREATE_TIME, CLAIM_TIME, FINISH_TIME
from BPM_RT_USER_TASK
where 1 = 1
[ and ID = :id]
[ and EXECUTION_ID = :executionId]
[ and PROCESS_ID = :processId]

-- name: rt.usertask.delete
delete from BPM_RT_USER_TASK
where 1 = 1
[ and ID = :id]
[ and EXECUTION_ID = :executionId]
[ and PROCESS_ID = :processId]

-- user task identity: runtime
-- name: rt.usertaskid.backup
insert into BPM_HI_USER_TASK_IDENTITY (ID, TASK_ID, IDENTITY_ID, IDENTITY_TYPE)
select ID, TASK_ID, IDENTITY_ID, IDENTITY_TYPE
from BPM_RT_USER_TASK_IDENTITY
where TASK_ID = :taskId

-- name: rt.usertaskid.delete
delete from BPM_RT_USER_TASK_IDENTITY
where TASK_ID = :taskId

-- async job: runtime
-- name: rt.asyncjob.query
select j.* from BPM_RT_ASYNCJOB j
where 1 = 1
[ and j.ID = :id]
[ and j.EXECUTION_ID = :executionId]
[ and j.PROCESS_ID = :processId]
order by j.CREATE_TIME, j.ID

-- name: rt.asyncjob.count
select count(*) from BPM_RT_ASYNCJOB j
where 1 = 1
[ and j.ID = :id]
[ and j.EXECUTION_ID = :executionId]
[ and j.PROCESS_ID = :processId]

-- name: rt.asyncjob.backup
insert into BPM_HI_ASYNCJOB (ID, EXECUTION_ID, PROCESS_ID, CREATE_TIME, DATA)
select ID, EXECUTION_ID, PROCESS_ID, CREATE_TIME, DATA
from BPM_RT_ASYNCJOB
where 1 = 1
[ and ID = :id]
[ and EXECUTION_ID = :executionId]
[ and PROCESS_ID = :processId]

-- name: rt.asyncjob.delete
delete from BPM_RT_ASYNCJOB
where 1 = 1
[ and ID = :id]
[ and EXECUTION_ID = :executionId]
[ and PROCESS_ID = :processId]

-- history
-- name: hi.process.query
select p.* from BPM_HI_PROCESS p
left join BPM_PROCESS_DEF d on d.ID = p.DEFINITION_ID
where 1 = 1
[ and p.ID = :id]
[ and p.PARENT_ID = :parentId]
[ and p.DEFINITION_ID = :definitionId]
[ and p.STATUS = :status]
[ and p.BUSINESS_ID = :businessId]
-- type and version are those of the definition
[ and d.TYPE = :type]
[ and d.VERSION = :version]
order by p.CREATE_TIME, p.ID

-- name: hi.process.delete
delete from BPM_HI_PROCESS
where ID = :id

-- name: hi.execution.delete
delete from BPM_HI_EXECUTION
where PROCESS_ID = :processId

-- name: hi.usertask.delete
delete from BPM_HI_USER_TASK
where PROCESS_ID = :processId

-- name: hi.usertaskid.delete
-- identities of the history user tasks of the process (run before hi.usertask.delete)
delete from BPM_HI_USER_TASK_IDENTITY
where TASK_ID in (select t.ID from BPM_HI_USER_TASK t where t.PROCESS_ID = :processId)

-- process definitions
-- name: pd.query
select p.* from BPM_PROCESS_DEF p
where 1 = 1
[ and p.ID = :id]
[ and p.TYPE = :type]
[ and p.VERSION = :version]
[ and p.STATUS = :status]
-- path is the category; pathIsNull: no category
[ and p.CATEGORY = :path]
[ and (:pathIsNull = false or p.CATEGORY is null or p.CATEGORY = '')]
-- runtime: published only
[ and (:runtime = false or p.STATUS = '已发布')]
-- newest: the highest version of its type (among the published ones when runtime is set)
and (:newest is null or :newest = false or p.VERSION = (select max(d.VERSION) from BPM_PROCESS_DEF d
	where d.TYPE = p.TYPE and (:runtime is null or :runtime = false or d.STATUS = '已发布')))
order by p.CREATE_TIME, p.ID

-- name: pd.version.max
select max(VERSION) from BPM_PROCESS_DEF
where TYPE = :type

-- name: pd.category.query
-- one row per definition; a definition has no parent, so PARENT_ID is null
select p.ID, p.CATEGORY, cast(null as varchar(255)) as PARENT_ID from BPM_PROCESS_DEF p
where 1 = 1
[ and p.TYPE = :type]
[ and p.STATUS = :status]
[ and (:runtime = false or p.STATUS = '已发布')]
order by p.CREATE_TIME, p.ID

-- query service: runtime and history rows together
-- name: list.bpmProcess
select p.* from (
	select ID, PARENT_ID, DEFINITION_ID, DEFINITION_NAME, BUSINESS_ID, BUSINESS_NAME, STATUS, CREATOR, CREATOR_ID, CREATE_TIME, FINISH_TIME from BPM_RT_PROCESS
	union all
	select ID, PARENT_ID, DEFINITION_ID, DEFINITION_NAME, BUSINESS_ID, BUSINESS_NAME, STATUS, CREATOR, CREATOR_ID, CREATE_TIME, FINISH_TIME from BPM_HI_PROCESS
) p
where 1 = 1
-- businessKey is the business id; isRoot: top-level processes only
[ and p.BUSINESS_ID = :businessKey]
[ and (:isRoot = false or p.PARENT_ID is null)]
[ and p.ID = :id]
[ and p.PARENT_ID = :parentId]
[ and p.DEFINITION_ID = :definitionId]
[ and p.BUSINESS_ID = :businessId]
[ and p.STATUS = :status]
[ and p.CREATOR_ID = :creatorId]
order by p.CREATE_TIME, p.ID

-- name: list.bpmUserTask
select t.* from (
	select ID, NAME, EXECUTION_ID, ACTIVITY_ID, PROCESS_ID, PROCESS_DEF_ID, ASSIGNEE, ASSIGNEE_ID, OWNER, OWNER_ID, STATUS, CREATE_TIME, CLAIM_TIME, FINISH_TIME from BPM_RT_USER_TASK
	union all
	select ID, NAME, EXECUTION_ID, ACTIVITY_ID, PROCESS_ID, PROCESS_DEF_ID, ASSIGNEE, ASSIGNEE_ID, OWNER, OWNER_ID, STATUS, CREATE_TIME, CLAIM_TIME, FINISH_TIME from BPM_HI_USER_TASK
) t
where 1 = 1
[ and t.ID = :id]
[ and t.EXECUTION_ID = :executionId]
[ and t.PROCESS_ID = :processId]
[ and t.PROCESS_DEF_ID = :processDefId]
[ and t.ACTIVITY_ID = :activityId]
[ and t.ASSIGNEE_ID = :assigneeId]
[ and t.OWNER_ID = :ownerId]
[ and t.STATUS = :status]
order by t.CREATE_TIME, t.ID
